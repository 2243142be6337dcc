/*
 * A tab host that passes window focus changes on only while it has a current tab view.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class SafeTabHost extends TabHost {

    public SafeTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeTabHost(Context context) {
        super(context);
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        // With no current view, for example before any tab is added, the base class would hand the
        // change to a null view; the change is skipped instead.
        if (getCurrentView() != null) {
            super.dispatchWindowFocusChanged(hasFocus);
        }
    }
}
