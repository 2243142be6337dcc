/*
 * On any playback error, tells the user the video cannot be imported and closes the slicer.
 */
package com.dranodex.gifboom;

import android.media.MediaPlayer;
import android.widget.Toast;

class VideoSlicerErrorListener implements MediaPlayer.OnErrorListener {
	final VideoSlicerActivity activity;
	VideoSlicerErrorListener(VideoSlicerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(activity, R.string.error_cannot_import_video, Toast.LENGTH_SHORT).show();
	    activity.finish();
	    // Returning true marks the error handled, so the player does not go on to call its
	    // completion listener.
	    return true;
	}
}
