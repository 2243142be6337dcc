/*
 * Pauses the slicer's VideoView; PlaybackPauseTask posts it to the main thread, where the view
 * must be touched.
 */
package com.dranodex.gifboom;

class PlaybackPauseRunnable implements Runnable {
	final PlaybackPauseTask task;
	PlaybackPauseRunnable(PlaybackPauseTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.videoView.pause();
	}
}
