/*
 * A horizontal scroll view that carries an animation listener which hides the view once an
 * animation using it ends.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

public class SlidingHorizontalScrollView extends HorizontalScrollView {
 private boolean animating = false;

	
	private int animationDuration = 100;
	
	
	public SlidingHorizontalScrollView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
	}

    /**
     * Attached to an outgoing animation, this makes the view GONE at its end, so it stops taking
     * layout space.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
    		setVisibility(View.GONE);
        }
        public void onAnimationRepeat(Animation animation) {}
        public void onAnimationStart(Animation animation) {}
    };
}
