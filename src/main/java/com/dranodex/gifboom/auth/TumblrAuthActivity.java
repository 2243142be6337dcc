/*
 * Sign-in screen for the "tumblr" provider; as OAuth 1, it keeps a token secret.
 */
package com.dranodex.gifboom.auth;

import com.dranodex.gifboom.R;

/**
 * Signs in to Tumblr, for sharing.
 */
public class TumblrAuthActivity extends AuthActivity {

	public TumblrAuthActivity() {
		super("tumblr", R.layout.auth_tumblr, R.string.auth_title_tumblr, true);
	}
}
