/*
 * Forwards every touch on a grid cell to that cell's GestureDetector, so taps and double taps
 * reach PhotoGestureListener; the detector's result decides whether the event is consumed.
 */
package com.dranodex.gifboom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PhotoTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;
    final PhotoGridAdapter adapter;

	PhotoTouchListener(PhotoGridAdapter adapter, GestureDetector detector) {
		this.adapter = adapter;
		this.detector = detector;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
