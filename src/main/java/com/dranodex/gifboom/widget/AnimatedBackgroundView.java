/*
 * Starts the background frame animation when the view is attached to a window and stops it when
 * the view is detached, so it only runs while attached. The background must be an
 * AnimationDrawable, or the casts throw.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that animates a background drawable.
 */
public class AnimatedBackgroundView extends View {

  public AnimatedBackgroundView(Context context) {
    super(context);
  }

  public AnimatedBackgroundView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public AnimatedBackgroundView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
  }

  @Override
  protected void onAttachedToWindow() {
    // A null background makes start() throw NullPointerException, so the background has to be set
    // before the view is attached.
    AnimationDrawable frameAnimation = (AnimationDrawable)getBackground();
    frameAnimation.start();
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    AnimationDrawable frameAnimation = (AnimationDrawable)getBackground();
    frameAnimation.stop();
    super.onDetachedFromWindow();
  }
}
