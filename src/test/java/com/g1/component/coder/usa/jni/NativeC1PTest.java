/*
 * Tests NativeC1P against a library in "target", with G1C1P set to a temporary folder. Class setup
 * checks that loading fails until a "lib" folder exists and that reloading after unload works. All
 * tests then share the one static instance, which teardown unloads.
 */
package com.g1.component.coder.usa.jni;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeC1PTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static NativeC1P c1p;

	@BeforeClass
	public static void failedLoadIsTriedAgain() throws Exception {
		Properties env = new Properties();
		env.setProperty("java.library.path", "target");
		env.setProperty("G1C1P", tmp.getRoot().getPath());
		for (int i = 0; i < 2; i++) {
			// Repeating the failure shows that a failed load is not cached; the later load must
			// still succeed.
			assertThrows(UnsatisfiedLinkError.class, () -> new NativeC1P(env));
		}
		tmp.newFolder("lib");
		c1p = new NativeC1P(env);
		c1p.unload();
		c1p = new NativeC1P(env);
		// The constructor is expected to write the library path into env as PATH.
		assertEquals("target", env.getProperty("PATH"));
	}

	@AfterClass
	public static void unload() {
		c1p.unload();
		// After unload, calls report C1IAPI_ERROR.
		assertEquals(NativeC1P.C1IAPI_ERROR, c1p.sizeofMatchOutput());
	}

	/**
	 * The string plus its NUL must fit in 64 bytes, or put throws BufferOverflowException.
	 */
	private static ByteBuffer text(String s) {
		return ByteBuffer.allocateDirect(64).put((s + "\0").getBytes());
	}

	/**
	 * Has no bound check, so a buffer with no zero byte ends in IndexOutOfBoundsException.
	 */
	private static String read(ByteBuffer b, int i) {
		String s = "";
		while (b.get(i) != 0) {
			s += (char) b.get(i++);
		}
		return s;
	}

	@Test
	public void matchAddress() {
		ByteBuffer match = ByteBuffer.allocateDirect(c1p.sizeofMatchOutput());
		for (String address : new String[] { "12 Main Street", "1 Elm St" }) {
			assertEquals(0, c1p.matchAddress(null, null, text(address), null, null, 0, match, null));
			assertEquals(address.toUpperCase(), read(match, c1p.offsetofAddrLine()));
		}
		assertEquals(NativeC1P.C1IAPI_NO_ADDRESS, c1p.matchAddress(null, null, text(""), null, null, 0, match, null));
	}

	@Test
	public void cityLookup() {
		ByteBuffer city = text("");
		assertEquals(0, c1p.cityLookup(text("Boston"), city, 0));
		assertEquals("BOSTON", read(city, 0));
		// A non-direct heap buffer is rejected with C1IAPI_NULL_STRUCT_PTR.
		assertEquals(NativeC1P.C1IAPI_NULL_STRUCT_PTR, c1p.cityLookup(ByteBuffer.allocate(8), city, 0));
	}

	@Test
	public void seedHdrCounts() throws Exception {
		// Two lacs files and one dpv file should be counted as "2" and "1", read as trimmed text
		// from the reused 8-byte buffer.
		for (String name : new String[] { "lacs1", "lacs2", "dpv1" }) {
			tmp.newFile(name);
		}
		byte[] path = tmp.getRoot().getPath().getBytes(), counts = new byte[8];
		assertEquals(0, c1p.getLacsSeedHdrCounts(path, counts));
		assertEquals("2", new String(counts).trim());
		assertEquals(0, c1p.getDpvSeedHdrCounts(path, counts));
		assertEquals("1", new String(counts).trim());
	}

	@Test
	public void testRC() throws Exception {
		// Negative values, 1 to 6, and a value above the int range must throw.
		for (long rc : new long[] { -1, 1, 2, 3, 4, 5, 6, (1L << 32) + 1 }) {
			assertThrows(C1PException.class, () -> NativeC1P.testRC(rc));
		}
		for (long rc : new long[] { 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 99 }) {
			NativeC1P.testRC(rc);
		}
	}
}
