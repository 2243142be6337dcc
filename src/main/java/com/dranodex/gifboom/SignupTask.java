/*
 * Sends the signup field map to ApiClient.createUser on a background thread and applies the
 * outcome, sharing the activity's progressDialog with the Facebook and Weibo tasks that launch it.
 * On success it first ties the activity's registrar, when present, to the new user id and
 * registers it. It then makes the user current, saves it, broadcasts the login intent, sets
 * RESULT_OK and opens the main feed. Failures are captured in error and shown as a dialog after
 * the progress dialog is closed.
 */
package com.dranodex.gifboom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.Utils;

import java.util.Map;

class SignupTask extends AsyncTask<Map<String, String>, Integer, User> {
	final SignupActivity activity; 
	private Exception error;
	
	SignupTask(SignupActivity activity) {
		this.activity = activity;
	}
	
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
		try { if ((activity.progressDialog != null)) activity.progressDialog.dismiss(); } catch (Exception e) {}

		
		if (response != null) {
			if (activity.registrar != null){
				// associate the new user's id and register
				activity.registrar.setUserId(response.getId());
				activity.registrar.register();
			}

			User.setCurrentUser(response);
			response.saveToDisk();

			activity.sendBroadcast(new Intent("com.dranodex.gifboom.intent.login"));
			activity.setResult(Activity.RESULT_OK);

			Utils.logFlurryEvent("Signup_Success");
			Utils.logRealtimeEvent("Signup_Success");
			
			//show the feed to the user
			Intent intent = new Intent(activity, GifBoomActivity.class);
			// CLEAR_TOP brings an existing main feed activity forward and closes the activities
			// above it, rather than stacking another copy.
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			activity.startActivity(intent);

			activity.overridePendingTransition(0, 0);
		}
		
		if(error != null) {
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
		// A dialog already shown by a launching task is reused, so only one progress dialog
		// appears and this task's result handling closes it.
		if (activity.progressDialog == null) {
			activity.progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			activity.progressDialog.setContentView(R.layout.progress_dialog);
			activity.progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(User response) {
		handleSignupResult(response);
	}
	
}
