/*
 * Sign-in screen for the "weibo" provider; the result carries an expiry, not a secret.
 */
package com.dranodex.gifboom.auth;

import com.dranodex.gifboom.R;

/**
 * Signs in to Sina Weibo, for sign-up and sharing.
 */
public class SinaWeiboAuthActivity extends AuthActivity {

	public SinaWeiboAuthActivity() {
		super("weibo", R.layout.auth_weibo, R.string.auth_title_weibo, false);
	}
}
