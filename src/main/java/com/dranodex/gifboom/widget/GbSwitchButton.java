/*
 * Adds no behavior to CompoundButton and offers only the constructor that layout inflation calls,
 * with context and attributes.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state switch of the camera screen; a tap flips it. Checked means one frame per shutter tap
 * (the camera mode button), unchecked continuous recording (the burst button); see
 * CameraActivity.setBurstMode. Its look comes from the layout.
 */
public class GbSwitchButton extends CompoundButton {

	public GbSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
