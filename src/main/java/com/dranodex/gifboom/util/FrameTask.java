/*
 * Holds one preview frame's raw bytes, size, rotation, sequence index and target file path until
 * it is saved.
 */
package com.dranodex.gifboom.util;

import android.hardware.Camera;

class FrameTask {
	public byte[] data;
	public Camera.Size size;
	public int rotation;
	public int index;
	public String path;
	final RecordingSession session;

	FrameTask(RecordingSession session) {
		this.session = session;
	}
}
