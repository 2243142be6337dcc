/*
 * Forwards a double tap on a GifWithProgressView to that view's doubleTapListener, if one is set.
 */
package com.dranodex.gifboom.widget;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GifGestureListener extends GestureDetector.SimpleOnGestureListener {

  final GifWithProgressView view;

  GifGestureListener(GifWithProgressView view) {
    this.view = view;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");

    if (view.doubleTapListener != null)
      view.doubleTapListener.onViewDoubleTapped(view);

    // Consume the double tap.
    return true;
  }

  /**
   * Claiming the down event keeps the rest of the gesture coming, which a double tap needs in
   * order to be detected.
   */
  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }
}
