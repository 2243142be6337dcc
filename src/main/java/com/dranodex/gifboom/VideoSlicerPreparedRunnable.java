/*
 * Runs setupControls when the handler delivers it; the activity's guard makes repeat runs do
 * nothing.
 */
package com.dranodex.gifboom;

class VideoSlicerPreparedRunnable implements Runnable {
	final VideoSlicerPreparedListener listener;
	VideoSlicerPreparedRunnable(VideoSlicerPreparedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.setupControls();
	}
}
