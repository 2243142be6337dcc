/*
 * Shows the progress spinner drawable as an animated background, sized exactly to that drawable.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dranodex.gifboom.R;

public class GbProgressSpinner extends AnimatedBackgroundView {

    public GbProgressSpinner(Context context) {
        super(context);
        initBackground();
    }

    public GbProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public GbProgressSpinner(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    private void initBackground() {
        // Any failure to load the drawable is swallowed, leaving the view without that background.
        try {
            setBackgroundResource(R.drawable.progress_spinner);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and takes the background's intrinsic size, so layout
        // width and height settings have no effect.
        setMeasuredDimension(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
    }

}
