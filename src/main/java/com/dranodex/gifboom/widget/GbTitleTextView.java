/*
 * A text view that always draws in one condensed title font loaded from the app's assets.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GbTitleTextView extends TextView {


    public GbTitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public GbTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public GbTitleTextView(Context context) {
        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface(getCustomTypeface());
    }

    /**
     * Static, so the font asset is read once per process and shared by every instance; the first
     * instance's context supplies the asset manager.
     */
    private static Typeface customTypeface;
    private Typeface getCustomTypeface() {
        if (customTypeface == null) {
            customTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/andescondensedsemibold.ttf");
        }
        return customTypeface;
    }
}
