/*
 * Previews the chosen range whenever the seek bar changes, by replaying from its start and
 * scheduling a pause at its end.
 */
package com.dranodex.gifboom;

import java.util.Timer;

import com.dranodex.gifboom.widget.RangeSeekBar;
import com.dranodex.gifboom.widget.RangeSeekBarListener;

class VideoSlicerSeekListener implements RangeSeekBarListener<Integer> {
	final VideoSlicerActivity activity;
	VideoSlicerSeekListener(VideoSlicerActivity activity) {
		this.activity = activity;
	}

	// Plays the selected range and pauses when it ends.
	@Override
	public void onValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
		activity.videoView.pause();
		activity.videoView.seekTo(minValue);
		activity.videoView.start();
		
		// Cancelling the old timer drops any pause still pending from the previous range.
		if (activity.pauseTimer != null) {
			activity.pauseTimer.cancel();
			activity.pauseTimer = null;
		}
		
		activity.pauseTimer = new Timer();
		// The delay is the range's width, e.g. a 1000 to 4000 selection pauses after 3000 ms.
		activity.pauseTimer.schedule(new PlaybackPauseTask(activity), maxValue - minValue);
	}
}
