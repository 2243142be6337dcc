/*
 * Creates an account on a background thread from a map of signup fields, behind a translucent
 * progress dialog that this task owns. signUp captures any failure in error, which onPostExecute
 * reads after doInBackground completes. On success the user becomes current and is saved, a login
 * broadcast goes out, the activity result is set to OK, the keyboard is hidden and the main feed
 * opens. On failure an error dialog is shown.
 */
package com.dranodex.gifboom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.Utils;

import java.util.Map;

class SignupEmailTask extends AsyncTask<Map<String, String>, Integer, User> {
	final SignupEmailActivity activity; 
	private Exception error;
	private Dialog progressDialog;
	
	SignupEmailTask(SignupEmailActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * On failure returns null and leaves the exception in error for handleSignupResult.
	 */
	protected User signUp(Map<String, String>... args)  {
		try {
			return ApiClient.createUser(args[0]);
		} catch (ApiException exception) {
			if (AppConfig.warnEnabled)
				Log.e("SignupActivity", "Failed to login", exception );

			Utils.logFlurryEvent("Signup_Failure");
			error = exception;
		} catch (Exception exception) {
			if (AppConfig.warnEnabled)
				Log.e("SignupActivity", "Failed to login", exception );

			Utils.logFlurryEvent("Signup_Failure");
			error = exception;
		}
		
		return null;
	}
	
	protected void handleSignupResult(User response) {
		// Exceptions from dismiss are swallowed so a failure to close the dialog cannot stop the
		// result handling below.
		try { if ((progressDialog != null)) progressDialog.dismiss(); } catch (Exception e) {}
		
		// If createUser returns null without throwing, neither this block nor the error block
		// runs, and only the dialog closes.
		if (response != null) {
			User.setCurrentUser(response);
			response.saveToDisk();

			activity.sendBroadcast(new Intent("com.dranodex.gifboom.intent.login"));
			activity.setResult(Activity.RESULT_OK);

			Utils.logFlurryEvent("Signup_Success");
			Utils.logRealtimeEvent("Signup_Success");
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.inputField.getWindowToken(), 0);

			//show the feed to the user
			Intent intent = new Intent(activity, GifBoomActivity.class);
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			activity.startActivity(intent);

			activity.overridePendingTransition(0, 0);
		}
		
		if(error != null) {
			// Exact class match: only a plain ApiException shows the server's message; any
			// subclass or other exception gets the generic signup failure text.
			if(error.getClass() == ApiException.class)
				IntentUtils.showDialog(activity, R.string.error, ((ApiException)error).getError().getMessage());
			else 
				IntentUtils.showDialog(activity, R.string.error, R.string.failed_to_signup);
		}
	}
	
	@Override
	protected User doInBackground(Map<String, String>... args) {
		return signUp(args);
	}

	@Override 
	protected void onPreExecute() {
		progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(R.layout.progress_dialog);
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(User response) {
		handleSignupResult(response);
	}
	
}
