/*
 * Common behaviour for the app's screens. Title and subtitle go to the ActionBarSherlock action
 * bar when there is one, and promptLogin shows a toast before opening SignupActivity for a result.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import org.holoeverywhere.app.Activity;

/**
 * Base of the app's screens. Titles and the fragments' header messages go to the action bar; a
 * logged-out user asked to act is sent to sign up.
 */
public class BaseActivity extends Activity {

	/**
	 * Goes to Activity.setTitle rather than setTitleText, so an override of setTitleText does not
	 * see it.
	 */
	public void setActivityTitle(int resId) {
		setTitle(resId);
	}

	/**
	 * Protected, so that screens with their own top bar (WizardActivity) can show it there.
	 */
	protected void setTitleText(int resId) {
		// Resolves the string and delegates, so overriding the String version covers both.
		setTitleText(getString(resId));
	}

	protected void setTitleText(String title) {
		// Full-screen screens hide or have no action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * The header message of the fragment shown, under the screen's title. Fragments clear it with
	 * an empty one each time they build their views, so the title itself stays.
	 */
	public void showMessage(int messageResId) {
		showMessage(getString(messageResId));
	}

	public void showMessage(String message) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// An empty or null message becomes null, which removes the subtitle line.
			actionBar.setSubtitle(TextUtils.isEmpty(message) ? null : message);
		}
	}

	/**
	 * The same prompt as BaseFragment's: results come back under request code 9999.
	 */
	protected void promptLogin() {
		Toast.makeText(this, R.string.notify_login_first, Toast.LENGTH_LONG).show();

		Intent intent = new Intent(this, SignupActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// With CLEAR_TOP, if SignupActivity is already in the task, the screens above it are
		// closed and it comes forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 9999);
	}

	/**
	 * Same as promptLogin.
	 */
	protected void showLoginPrompt() {
		promptLogin();
	}
}
