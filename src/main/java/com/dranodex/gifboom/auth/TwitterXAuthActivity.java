/*
 * Sign-in screen for the "twitter" provider; as OAuth 1, it keeps the secret and no expiry.
 */
package com.dranodex.gifboom.auth;

import com.dranodex.gifboom.R;

/**
 * Signs in to Twitter (xAuth: name and password), for sign-up, sharing and the Twitter friend list.
 */
public class TwitterXAuthActivity extends AuthActivity {

	public TwitterXAuthActivity() {
		super("twitter", R.layout.auth_twitter, R.string.auth_title_twitter, true);
	}
}
