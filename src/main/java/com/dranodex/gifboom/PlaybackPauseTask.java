/*
 * Timer task that fires on the Timer's own thread and hands the pause to the activity's UI thread
 * through runOnUiThread.
 */
package com.dranodex.gifboom;

import java.util.TimerTask;

class PlaybackPauseTask extends TimerTask {
	final VideoSlicerActivity activity;
	PlaybackPauseTask(VideoSlicerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new PlaybackPauseRunnable(this));
	}
}
