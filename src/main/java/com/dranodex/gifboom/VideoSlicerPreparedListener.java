/*
 * Records the prepared video's duration on the activity, then queues setupControls through the
 * activity's handler so the seek bar is built from that duration.
 */
package com.dranodex.gifboom;

import android.media.MediaPlayer;

class VideoSlicerPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoSlicerActivity activity;
	VideoSlicerPreparedListener(VideoSlicerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.duration = activity.videoView.getDuration();
		activity.handler.post(new VideoSlicerPreparedRunnable(this));
	}
}
