/*
 * Top-bar left button handler that closes the slicer screen by finishing the activity.
 */
package com.dranodex.gifboom;

import android.view.View;

class VideoSlicerCloseClickListener implements View.OnClickListener {
	final VideoSlicerActivity activity;
	VideoSlicerCloseClickListener(VideoSlicerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
