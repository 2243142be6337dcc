/*
 * Runnable that hands one captured frame and its camera to RecordingSession.saveFrame, so the
 * session's thread pool does the encoding and writing.
 */
package com.dranodex.gifboom.util;

import android.hardware.Camera;

class FrameSaveTask implements Runnable {
	final RecordingSession session;
	private FrameTask frame;
	private Camera camera;

	FrameSaveTask(RecordingSession recordingSession, FrameTask frameTask,
			Camera camera) {
		this.session = recordingSession;
		this.frame = frameTask;
		this.camera = camera;
	}

	@Override
	public void run() {
		session.saveFrame(frame, camera);
		
	}

}
