/*
 * Shows one check box per sharing provider key ("facebook", "twitter", "tumblr", "weibo"), checked
 * when Authentication holds stored credentials for the current user. Checking a box starts that
 * provider's auth activity for a result. Unchecking asks for confirmation; on yes it removes the
 * stored credentials and clears the server token on a background thread. Every path ends in
 * refreshCheckBoxes, so the boxes show the stored state rather than the last click.
 */
package com.dranodex.gifboom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dranodex.gifboom.auth.FacebookAuthActivity;
import com.dranodex.gifboom.auth.SinaWeiboAuthActivity;
import com.dranodex.gifboom.auth.TumblrAuthActivity;
import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

public class SharingSettingsActivity extends BaseActivity {
	private CheckBox facebookCheckBox;
	private CheckBox twitterCheckBox;
	private CheckBox tumblrCheckBox;
	private CheckBox weiboCheckBox;
	
	/**
	 * Listeners are removed before setChecked and attached again at the end, because setChecked
	 * fires the change listener; without this, each refresh would start auth or an unlink prompt
	 * for every box it changes.
	 */
	protected void refreshCheckBoxes() {
    	String userId = User.getCurrentUser().getId();
    	
    	facebookCheckBox.setOnCheckedChangeListener(null);
    	twitterCheckBox.setOnCheckedChangeListener(null);
    	tumblrCheckBox.setOnCheckedChangeListener(null);
    	weiboCheckBox.setOnCheckedChangeListener(null);
    	
    	if (Authentication.isStored("tumblr", userId)) {
    		tumblrCheckBox.setChecked(true);
    	} else {
    		tumblrCheckBox.setChecked(false);
    	}
    	if (Authentication.isStored("twitter", userId)) {
    		twitterCheckBox.setChecked(true);
    	} else {
    		twitterCheckBox.setChecked(false);
    	}
    	if (Authentication.isStored("facebook", userId)) {
    		facebookCheckBox.setChecked(true);
    	} else {
    		facebookCheckBox.setChecked(false);
    	}
    	if (Authentication.isStored("weibo", userId)) {
    		weiboCheckBox.setChecked(true);
    	} else {
    		weiboCheckBox.setChecked(false);
    	}
    	
    	attachListeners();
    }

    protected void onFacebookToggled(boolean checked) {
    	if (checked) {
    		startAuth("facebook");
    	} else {
    		confirmUnlink("facebook");
    	}
	}

    protected void attachListeners() {
		facebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		onFacebookToggled(isChecked);
	    	}
	    });
		
		twitterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		onTwitterToggled(isChecked);
	    	}
	    });
		
		tumblrCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		onTumblrToggled(isChecked);
	    	}
	    });
		
		weiboCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    		onWeiboToggled(isChecked);
	    	}
	    });
	}

    protected void startAuth(String provider) {
    	// Launches only when nothing is stored yet. Each key maps to its own auth activity and
    	// request code, and a key matching none of them launches nothing.
    	if (!Authentication.isStored(provider, User.getCurrentUser().getId())) {
    		if (provider == "facebook") {
    			startActivityForResult(
        				new Intent(SharingSettingsActivity.this, FacebookAuthActivity.class), AppConfig.firstRequestCode);
    		} else if (provider == "twitter") {
    			startActivityForResult(
        				new Intent(SharingSettingsActivity.this, TwitterXAuthActivity.class), AppConfig.secondRequestCode);
    		} else if (provider == "tumblr") {
    			startActivityForResult(
        				new Intent(SharingSettingsActivity.this, TumblrAuthActivity.class), AppConfig.thirdRequestCode);
    		} else if (provider == "weibo") {
    			startActivityForResult(
        				new Intent(SharingSettingsActivity.this, SinaWeiboAuthActivity.class), AppConfig.fourthRequestCode);
    		}
    	}
    }

    protected void onTwitterToggled(boolean checked) {
		if (checked) {
    		startAuth("twitter");
    	} else {
    		confirmUnlink("twitter");
    	}
	}

    protected void confirmUnlink(final String provider) {
    	// Captured when the dialog is built, so removal targets the user who was current at prompt
    	// time.
    	final String userId = User.getCurrentUser().getId();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Not cancelable, so the dialog closes only through yes or no, and both refresh the boxes;
    	// a dismissal that skipped the refresh would leave a box unchecked while credentials stay
    	// stored.
    	builder.setMessage(R.string.prompt_to_unlink_account)
    	       .setCancelable(false)
    	       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // The local credentials are removed first and synchronously, so the refresh
    	        	   // below already sees them gone. The token call runs on a new thread off the
    	        	   // UI thread, and its failure is only logged when warnEnabled is set.
    	        	   Authentication.removeStored(provider, userId);
    	        	   new Thread(new Runnable() {
    	        		   public void run() {
    	        			   try {
    	        				   ApiClient.clearToken(provider);
    	        			   } catch(Exception e) {
    	        				   if (AppConfig.warnEnabled) {
    	        					   Log.e("SharingSettingsActivity", "Failed to clear token", e);
    	        				   }
    	        			   }
    	        		   }
        	           }).start();
    	        	   refreshCheckBoxes();
    	               dialog.dismiss();
    	           }
    	       })
    	       .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // The credentials are still stored, so the refresh checks the box again.
    	        	   refreshCheckBoxes();
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }

    protected void onTumblrToggled(boolean checked) {
    	if (checked) {
    		startAuth("tumblr");
    	} else {
    		confirmUnlink("tumblr");
    	}
    }

	protected void onWeiboToggled(boolean checked) {
		if (checked) {
    		startAuth("weibo");
    	} else {
    		confirmUnlink("weibo");
    	}
	}

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) { 		
    	// Every result, including a cancelled auth, rereads storage for all boxes; a cancelled
    	// auth turns its box back off.
    	refreshCheckBoxes();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharing_settings);
		
		facebookCheckBox = (CheckBox)findViewById(R.id.share_facebook_checkbox);
		twitterCheckBox = (CheckBox)findViewById(R.id.share_twitter_checkbox);
		tumblrCheckBox = (CheckBox)findViewById(R.id.share_tumblr_checkbox);
		weiboCheckBox = (CheckBox)findViewById(R.id.share_weibo_checkbox);
		
		setTitleText(R.string.activity_title_sharing_settings);
	    // Sets the initial checked state and attaches the listeners for the first time.
	    refreshCheckBoxes();
	}
}
