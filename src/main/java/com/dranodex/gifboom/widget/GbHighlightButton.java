/*
 * An image button whose background is a highlight drawable that snaps fully opaque on touch-down
 * and fades out on release or cancel. The fade is an ObjectAnimator on the drawable's alpha
 * property. Each new touch cancels any running fade, so two animators never drive the alpha at
 * once.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dranodex.gifboom.R;

public class GbHighlightButton extends ImageButton {
    private Drawable highlightDrawable;

    public GbHighlightButton(Context context) {
        super(context);
        initHighlight();
    }

    public GbHighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHighlight();
    }


    private void initHighlight() {

        // mutate gives this button its own drawable state, so changing alpha does not change other
        // views that use the same resource.
        highlightDrawable = getResources().getDrawable(R.drawable.btn_pressed_highlight).mutate();
        highlightDrawable.setAlpha(0);
        setBackgroundDrawable(highlightDrawable);
        setClickable(true);

    }


    ValueAnimator pressAnimator;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (pressAnimator != null)
                    pressAnimator.cancel();
                highlightDrawable.setAlpha(255);
                break;
            // A cancelled touch, e.g. taken by a scrolling parent, fades out like a release.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                float pressure = event.getPressure();
                if (pressAnimator != null) {
                    pressAnimator.cancel();
                }
                // Start alpha comes from release pressure clamped to 0..1: pressure 0.5 gives
                // (int)(0.5*255) = 127, and pressure above 1 is capped at 255.
                int startValue = (int) (0 + Math.max( Math.min(pressure, 1), 0) * 255);
                pressAnimator = ObjectAnimator.ofInt(highlightDrawable,"alpha", startValue, 0);
                // Duration scales with the start alpha up to 400 ms: a start of 127 gives
                // (int)(400*127/255.0) = 199 ms.
                pressAnimator.setDuration((int) (400 * startValue / 255.0));
                pressAnimator.setInterpolator(new DecelerateInterpolator());
                pressAnimator.setRepeatCount(0);
                // For these 100 ms the alpha stays as touch-down left it; the fade then begins at
                // startValue.
                pressAnimator.setStartDelay(100);
                pressAnimator.start();
                break;
            }
        }
        // The superclass result is returned, so normal click handling still runs alongside the
        // highlight.
        return super.onTouchEvent(event);
    }
}
