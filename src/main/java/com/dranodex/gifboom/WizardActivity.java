/*
 * Base screen for wizard steps: a full-screen layout with a top bar whose right and left buttons
 * call overridable hooks that by default just finish the activity. Subclasses set the title
 * through setTitleText.
 */
package com.dranodex.gifboom;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class WizardActivity extends BaseActivity {

	protected ImageButton rightButton, leftButton;
	private TextView titleText;
	
	protected void onRightButtonClick() {
		finish();
	}
	
	protected void onLeftButtonClick() {
		finish();
	}
	
	/**
	 * titleText is assigned in onCreate, so this works only after super.onCreate has run.
	 */
	protected void setTitleText(int resId) {
		titleText.setText(resId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Must come before setContentView below.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    setContentView(R.layout.layout_wizard_activity);
	    if (getSupportActionBar() != null) {
	    	getSupportActionBar().hide();
	    }
	    
	    rightButton = (ImageButton) findViewById(R.id.camera_topbar_rightbutton);
	    rightButton.setOnClickListener(new WizardRightClickListener(this));
	    
	    leftButton = (ImageButton) findViewById(R.id.camera_topbar_leftbutton);
	    leftButton.setOnClickListener(new WizardLeftClickListener(this));
	    
	    titleText = (TextView) findViewById(R.id.camera_topbar_textView);
	}
}
