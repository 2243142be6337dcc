/*
 * Collects a name and password, signs in through SignInService and turns the account into an
 * Authentication. Subclasses only supply, through the constructor, the provider key, layout, title
 * and OAuth flavour. When a user is logged in, the authentication is saved locally and its fields
 * are posted by ApiClient.storeToken on a new thread. The screen then finishes with the
 * authentication as its result, whether or not that post succeeds.
 */
package com.dranodex.gifboom.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dranodex.gifboom.BaseActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import signin.SignInService;

/**
 * Base of the sign-in screens of the sharing services: a name, a password and a sign-in button.
 * A successful sign-in is stored for the current user, when one is logged in, and handed to the
 * server on a background thread; it is returned with RESULT_OK in the "authentication" extra.
 */
abstract class AuthActivity extends BaseActivity {
	/**
	 * The provider key sent to SignInService and stored with the authentication, such as
	 * "twitter".
	 */
	private final String provider;
	private final int layoutResId;
	private final int titleResId;
	/** OAuth 1 services give a token secret; the others give a token that expires. */
	private final boolean oauth1;

	/**
	 * Called by each subclass's no-argument constructor, which Android needs in order to create
	 * the activity.
	 */
	AuthActivity(String provider, int layoutResId, int titleResId, boolean oauth1) {
		this.provider = provider;
		this.layoutResId = layoutResId;
		this.titleResId = titleResId;
		this.oauth1 = oauth1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		setTitleText(titleResId);
		findViewById(R.id.auth_sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn(((EditText) findViewById(R.id.auth_name)).getText().toString(),
						((EditText) findViewById(R.id.auth_password)).getText().toString());
			}
		});
	}

	/**
	 * Runs on the caller's thread; here that is the click handler on the UI thread, which waits
	 * for SignInService.signIn.
	 */
	void signIn(String name, String password) {
		SignInService.Account account;
		try {
			account = SignInService.signIn(provider, name, password);
		} catch (IOException e) {
			// The error shows as the action-bar subtitle, and the screen stays open for another
			// try.
			showMessage(getString(R.string.auth_failed, e.getMessage()));
			return;
		}
		Authentication authentication = new Authentication();
		authentication.setProvider(provider);
		authentication.setUniqueId(account.uid);
		authentication.setToken(account.token);
		if (oauth1) {
			authentication.setSecret(account.secret);
		} else {
			authentication.setExpirationDate(account.expires);
		}
		authentication.setUsername(account.name);
		User user = User.getCurrentUser();
		// With no one logged in, nothing is saved or sent, but the authentication is still
		// returned.
		if (user != null) {
			authentication.setAccountId(user.getId());
			authentication.save();
			final Map<String, String> data = new HashMap<String, String>();
			data.put("authentication[provider]", provider);
			data.put("authentication[uid]", account.uid);
			data.put("authentication[token]", account.token);
			if (oauth1) {
				data.put("authentication[secret]", account.secret);
			} else {
				// The expiry is sent as decimal text; for example, 3600 becomes "3600".
				data.put("authentication[expires]", Long.valueOf(account.expires).toString());
			}
			data.put("authentication[screen_name]", account.name);
			// A failure here is only logged; by then the screen has already returned its result.
			new Thread(new Runnable() {
				public void run() {
					try {
						ApiClient.storeToken(data);
					} catch (Exception e) {
						if (AppConfig.warnEnabled) {
							Log.e("AuthActivity", "Failed to store token", e);
						}
					}
				}
			}).start();
		}
		setResult(RESULT_OK, new Intent().putExtra("authentication", authentication));
		finish();
	}
}
