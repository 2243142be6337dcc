package com.dranodex.gifboom.util;

import java.util.HashMap;

/**
 * Holds byte arrays in native memory under int handles. buffers records each handle's length
 * because getData needs it, and totalBytes sums the lengths of live handles.
 */
public class NativeBuffer {
	static {
		System.loadLibrary("gifboom");
	}

	static int totalBytes;

	static HashMap<Integer,Integer> buffers = new HashMap<>();

	private static native void free2(int x);

	private static native byte[] getData(int x, int w);

	private static native int setData(byte[] data, int l);

	public static int store(byte[] data) {
		totalBytes += data.length;
		int x = setData(data, data.length);
		buffers.put(x, data.length);
		return x;
	}
	
	public static byte[] load(int x) {
		int w = buffers.get(x);
		return getData(x, w);
	}

	public static void release(int x) {
		int w = buffers.get(x);
		totalBytes -= w;
		buffers.remove(x);
		free2(x);
	}
}
