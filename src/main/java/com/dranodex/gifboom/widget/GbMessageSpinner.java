/*
 * Shows the send-message spinner drawable as an animated background, sized exactly to that
 * drawable.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dranodex.gifboom.R;

public class GbMessageSpinner extends AnimatedBackgroundView {

    public GbMessageSpinner(Context context) {
        super(context);
        initBackground();
    }

    public GbMessageSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public GbMessageSpinner(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    private void initBackground() {
        setBackgroundResource(R.drawable.spinner_send_message);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and takes the background's intrinsic size, so layout
        // width and height settings have no effect; every constructor sets the background before
        // measuring.
        setMeasuredDimension(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
    }
}
