/*
 * Forwards taps on the wizard's right top-bar button to onRightButtonClick, which subclasses may
 * override.
 */
package com.dranodex.gifboom;

import android.view.View;

class WizardRightClickListener implements View.OnClickListener {
	final WizardActivity activity;
	WizardRightClickListener(WizardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRightButtonClick();
	}
}
