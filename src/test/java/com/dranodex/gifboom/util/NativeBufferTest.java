/*
 * Checks that NativeBuffer keeps a copy of stored bytes under an id until it is released, and that
 * its static totalBytes counter follows those bytes. Also checks that NativeBufferPool hands out
 * fixed-size buffers in batches of thirty and ends with null. Counts are read relative to their
 * value at the start, since the counter is shared across tests.
 */
package com.dranodex.gifboom.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** In the sandbox of the camera tests: a JNI library loads into one class loader only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeBufferTest {

	@Test
	public void storedBytesComeBackUntilReleased() {
		int before = NativeBuffer.totalBytes;
		byte[] data = { 1, 2, 3, -4, 5 };
		int id = NativeBuffer.store(data);
		// Changing the caller's array after store must not reach the stored bytes, so load still
		// returns the old first byte 1.
		data[0] = 9;
		assertArrayEquals(new byte[] { 1, 2, 3, -4, 5 }, NativeBuffer.load(id));
		// The counter grows by the array length, here 5 bytes.
		assertEquals(before + 5, NativeBuffer.totalBytes);
		NativeBuffer.release(id);
		assertEquals(before, NativeBuffer.totalBytes);
		// Storing again after a release must still give a working id.
		int next = NativeBuffer.store(new byte[] { 7 });
		assertArrayEquals(new byte[] { 7 }, NativeBuffer.load(next));
		NativeBuffer.release(next);
	}

	@Test
	public void poolHandsOutThirtyBuffersPerAllocation() {
		int before = NativeBuffer.totalBytes;
		NativeBufferPool pool = new NativeBufferPool();
		pool.allocate(16);
		for (int i = 0; i < 30; i++) {
			assertEquals(16, pool.poll().length);
		}
		// After the thirty buffers of one allocate call the pool is empty and poll gives null
		// rather than allocating more.
		assertNull(pool.poll());
		// A polled buffer is handed out as a copy; its native memory is freed.
		assertEquals(before, NativeBuffer.totalBytes);
		pool.allocate(8);
		// freeAll drops buffers that were never polled, so the eight-byte batch is never handed
		// out.
		pool.freeAll();
		assertNull(pool.poll());
	}
}
