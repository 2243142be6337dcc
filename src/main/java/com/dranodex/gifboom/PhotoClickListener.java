package com.dranodex.gifboom;

import android.view.View;

/**
 * Set on every grid cell next to PhotoTouchListener; its onClick performs no action.
 */
class PhotoClickListener implements View.OnClickListener {
	final PhotoGridAdapter adapter;
	PhotoClickListener(PhotoGridAdapter adapter) { 
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// taps are handled by the gesture detector
	}
}
