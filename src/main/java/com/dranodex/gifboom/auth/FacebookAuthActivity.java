/*
 * Sets up the shared sign-in screen for the "facebook" provider, keeping an expiring token rather
 * than a secret.
 */
package com.dranodex.gifboom.auth;

import com.dranodex.gifboom.R;

/**
 * Signs in to Facebook, for sign-up, sharing and the Facebook friend list.
 */
public class FacebookAuthActivity extends AuthActivity {

	public FacebookAuthActivity() {
		super("facebook", R.layout.auth_facebook, R.string.auth_title_facebook, false);
	}
}
