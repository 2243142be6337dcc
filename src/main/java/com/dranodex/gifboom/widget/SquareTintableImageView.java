/*
 * A tintable image view forced square, with its side taken from the width.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SquareTintableImageView extends TintableImageView {
    public SquareTintableImageView(Context context) {
        super(context);
    }

    public SquareTintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height spec is ignored: with an exact width of 300 and any height, the view measures
        // 300 by 300.
        final int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the width as the new height, so the superclass sees a square size even if layout
        // assigned another height.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
