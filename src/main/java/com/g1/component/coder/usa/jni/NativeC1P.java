/*
 * Wraps a native library through JNI. Constructing an instance loads the library and runs
 * nativeLoad at most once until unload clears the shared static flag. The lookup and matching
 * methods pass ByteBuffers or byte arrays to native code and return long result codes. testRC
 * turns system-level codes into C1PException.
 */
package com.g1.component.coder.usa.jni;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Properties;

public class NativeC1P
{
	public static final int C1IAPI_ERROR = -1;
	public static final int C1IAPI_SUCCESS = 0;
	public static final int C1IAPI_CANT_LOAD_LIBRARY = 1;
	public static final int C1IAPI_CANT_UNLOAD_LIBRARY = 2;
	public static final int C1IAPI_CANT_GET_ENVIR_VARIABLE = 3;
	public static final int C1IAPI_CANT_SET_ENVIR_VARIABLE = 4;
	public static final int C1IAPI_CANT_GET_REGISTRY_VALUE = 5;
	public static final int C1IAPI_NULL_STRUCT_PTR = 6;

	public static final int C1IAPI_NO_APT_NUM = 10;
	public static final int C1IAPI_NO_ADDRESS = 11;
	public static final int C1IAPI_NO_HOUSE_NUM = 12;
	public static final int C1IAPI_MULTI_MATCH = 13;
	public static final int C1IAPI_NO_STREET_NAME = 14;
	public static final int C1IAPI_DATABASE_ERROR = 15;
	public static final int C1IAPI_NO_ZIP_FOUND = 16;
	public static final int C1IAPI_AUX_MATCH = 17;
	public static final int C1IAPI_NO_FIRM_MATCH = 18;

	// --------------------------------------------------------------------------
	// -- Constructor loads the native library once until unload() and sets PATH from
	// -- java.library.path when empty, to allow C1P to load.
	// --------------------------------------------------------------------------
	private static boolean initialized = false;

	/**
	 * The class lock makes the check and set of the static initialized flag atomic across all
	 * instances.
	 */
	public NativeC1P(Properties env) {
		synchronized (NativeC1P.class) {
			init(env);
		}
	}

	private synchronized void init(Properties env) {
		if (initialized) {
			return;
		}
		// The JNI library must be linked before nativeLoad can be called; if it cannot be found,
		// an UnsatisfiedLinkError is thrown.
		System.loadLibrary("c1p_jni");
		String libPath = env.getProperty("java.library.path");

		String path = env.getProperty("PATH");
		if ((path == null || path.equals("")) && libPath != null) {
			// Only the given Properties object is changed here, not the process environment; that
			// object is then handed to nativeLoad.
			env.setProperty("PATH", libPath);
		}
		// If G1C1P is absent, new File(null) throws NullPointerException before nativeLoad runs,
		// so initialized stays false.
		File curPath = new File(env.getProperty("G1C1P"));
		// For example, G1C1P "c1p" with working directory /opt gives libDir "/opt/c1p/lib".
		nativeLoad(env, curPath.getAbsoluteFile().toString() + File.separator + "lib");
		// Set only after nativeLoad returns, so a load that throws lets a later constructor try
		// again.
		initialized = true;
	}

	private synchronized native void nativeLoad(Properties env, String libDir);

	public void unload() {
		synchronized (NativeC1P.class) {
			nativeUnload();
			// Clearing the flag makes the next constructor reload the library.
			initialized = false;
		}
	}

	private synchronized native void nativeUnload();

	public synchronized native long cityLookup(ByteBuffer s1, ByteBuffer s2, long nativeCatchErrorsAndExceptions);

	public synchronized native long matchAddress(ByteBuffer error, ByteBuffer webId, ByteBuffer srcRec, ByteBuffer srcName,
			ByteBuffer matchName, long nativeCatchErrorsAndExceptions, ByteBuffer match, ByteBuffer fin);

	public synchronized native long getLacsSeedHdrCounts(byte[] cacheDir, byte[] hdrCounts);

	public synchronized native long getDpvSeedHdrCounts(byte[] cacheDir, byte[] hdrCounts);

	public synchronized native int offsetofSzStackEntries();

	public synchronized native int offsetofAddrLine();

	public synchronized native int sizeofMatchOutput();

	public static void testRC(long rc) throws C1PException {
		// Codes 0 and 10–18 fall through without throwing, so match outcomes such as 13 (multi
		// match) return normally; only -1 and 1–6 throw.
		int iRc = (int) rc;
		switch (iRc) {
		case C1IAPI_ERROR:
			throw new C1PException("C1IAPI SYSTEM ERROR = -1");
		case C1IAPI_CANT_LOAD_LIBRARY:
			throw new C1PException("C1IAPI CANT LOAD LIBRARY");
		case C1IAPI_CANT_UNLOAD_LIBRARY:
			throw new C1PException("C1IAPI CANT UNLOAD LIBRARY");
		case C1IAPI_CANT_GET_ENVIR_VARIABLE:
			throw new C1PException("C1IAPI CANT GET ENVIR VARIABLE");
		case C1IAPI_CANT_SET_ENVIR_VARIABLE:
			throw new C1PException("C1IAPI CANT SET ENVIR VARIABLE");
		case C1IAPI_CANT_GET_REGISTRY_VALUE:
			throw new C1PException("C1IAPI_CANT_GET_REGISTRY_VALUE");
		case C1IAPI_NULL_STRUCT_PTR:
			throw new C1PException("C1IAPI_NULL_STRUCT_PTR");
			
		}
	}
}
