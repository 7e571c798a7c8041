/*
 * Matches each command-line address with the native library and prints the return code and the
 * matched address line. One NativeC1P, set up from the library path and a G1C1P value
 * (environment, default "c1p"), serves every argument and is unloaded at the end.
 */
import com.g1.component.coder.usa.jni.NativeC1P;
import java.nio.ByteBuffer;
import java.util.Properties;

public class Example
{
	public static void main(String[] args) throws Exception {
		Properties env = new Properties();
		env.setProperty("java.library.path", System.getProperty("java.library.path"));
		env.setProperty("G1C1P", System.getenv().getOrDefault("G1C1P", "c1p"));
		NativeC1P c1p = new NativeC1P(env);
		for (String address : args) {
			// The trailing NUL makes the input a C-style string for the native call.
			byte[] src = (address + "\0").getBytes();
			ByteBuffer match = ByteBuffer.allocateDirect(c1p.sizeofMatchOutput());
			long rc = c1p.matchAddress(null, null, ByteBuffer.allocateDirect(src.length).put(src), null, null, 0, match, null);
			NativeC1P.testRC(rc);
			String line = "";
			// Copies one char per byte from the address-line offset up to the first zero byte.
			for (int i = c1p.offsetofAddrLine(); match.get(i) != 0; i++) {
				line += (char) match.get(i);
			}
			System.out.println(rc + " " + line);
		}
		c1p.unload();
	}
}
