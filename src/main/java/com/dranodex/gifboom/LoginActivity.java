/*
 * Login screen built on SignupActivity by overriding its initViews hook. The login button starts
 * LoginTask with no arguments. The signup and forgot-password buttons finish this screen and move
 * to SignupActivity or to a WebviewActivity showing the server's password-reset page.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.holoeverywhere.widget.EditText;

public class LoginActivity extends SignupActivity {
	/**
	 * Package-private, unlike the buttons, so other classes in this package can reach the entered
	 * email and password.
	 */
	EditText emailEditText;
	EditText passwordEditText;

	private Button loginButton;

	private Button signupButton;

	private Button forgotPasswordButton;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_login);
		setActivityTitle(R.string.activity_title_login);
		emailEditText = (EditText) findViewById(R.id.email_editText);
		passwordEditText = (EditText) findViewById(R.id.password_editText);
		loginButton = (Button) findViewById(R.id.login_button);
		signupButton = (Button) findViewById(R.id.no_account_signup_button);
		forgotPasswordButton = (Button) findViewById(R.id.forgot_password_button);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new LoginTask(LoginActivity.this).execute();
				} else {
					new LoginTask(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});

		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing first keeps the login screen out of the back stack. CLEAR_TOP closes
				// any activities above an existing SignupActivity in the task.
				finish();
				Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
				// The base URL comes from the gifboom.server system property, with a built-in
				// default when it is unset, and the password-reset path is appended to it.
				intent.putExtra("com.dranodex.gifboom.url",
						System.getProperty("gifboom.server", "http://www.app.example") + "/users/password/new");
				// NO_HISTORY drops the web page from the stack once the user leaves it, and
				// EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
