/*
 * Fills its whole area with one color: opaque black unless the android:color layout attribute or
 * setColor gives another.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SolidColorView extends View {
	private int color = 0xFF000000;

	public SolidColorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this two-argument constructor reads the attribute; the other constructors keep
		// black.
		TypedArray a = context.obtainStyledAttributes(
				attrs,
				new int[] { android.R.attr.color });
		// Index 0 is the single entry of the requested attribute array; the current color serves
		// as default when the attribute is absent.
		this.color = a.getColor(0, color);
		a.recycle();
	}

	public SolidColorView(Context context) {
		super(context);

	}

    public SolidColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getColor() {
        return color;
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(color);
	}

	public void setColor(int color) {
		this.color = color;
        // invalidate schedules a redraw so the new color appears; it must be called on the UI
        // thread.
        invalidate();
	}
}
