/*
 * Stores byte arrays in memory held by the native library and hands back integer handles. A Java
 * map records each handle's length, which is needed to read the bytes back, and a static counter
 * tracks the total bytes held. Every store must be matched by exactly one release.
 */
package com.dranodex.gifboom.util;

import java.util.HashMap;

public class NativeBuffer {
	static {
		System.loadLibrary("gifboom");
	}

	/**
	 * Running sum of the lengths of buffers not yet released; it is not synchronized.
	 */
	static int totalBytes;

	/**
	 * Maps each handle to its byte length; load and release depend on it to know how much to read.
	 */
	static HashMap<Integer,Integer> buffers = new HashMap<>();

	private static native void free2(int handle);

	private static native byte[] getData(int handle, int length);

	private static native int setData(byte[] data, int length);

	public static int store(byte[] data) {
		totalBytes += data.length;
		int handle = setData(data, data.length);
		buffers.put(handle, data.length);
		return handle;
	}
	
	public static byte[] load(int handle) {
		// An unknown or already released handle has no entry, so unboxing the null throws
		// NullPointerException before any native call.
		int length = buffers.get(handle);
		return getData(handle, length);
	}

	public static void release(int handle) {
		int length = buffers.get(handle);
		// The counter and the map are updated before the native free, so the Java bookkeeping no
		// longer lists the handle by the time its memory is released.
		totalBytes -= length;
		buffers.remove(handle);
		free2(handle);
	}
}
