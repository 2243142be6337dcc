/*
 * Turns a Weibo OAuth2 access token into signup parameters (the provider name, the token and the
 * expiry time as a decimal string). It then starts a SignupTask with them, using the thread pool
 * executor from API 11 on.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;

import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Map;

public class WeiboSignupTask  extends AsyncTask<Oauth2AccessToken, Integer, Boolean> {
	final SignupActivity activity;
	
	protected WeiboSignupTask(SignupActivity activity) {
		this.activity = activity;
	}
	
	protected Boolean signUpWithWeibo(Oauth2AccessToken... tokens) {
		Oauth2AccessToken accessToken = tokens[0];
		
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("auth[provider]", "weibo");
		parametersMap.put("auth[token]", accessToken.getToken());
		parametersMap.put("auth[expires]", Long.valueOf(accessToken.getExpiresTime()).toString() );
		
		if(Build.VERSION.SDK_INT <  Build.VERSION_CODES.HONEYCOMB){ 
			new SignupTask(activity).execute(parametersMap);
		}
		else{ 
			new SignupTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parametersMap);
		}
		
		// There is no false path, so dismissProgress never closes the dialog here; the dialog
		// stays up for SignupTask, which reuses and dismisses it.
		return true;
	}
	
	@Override
	protected Boolean doInBackground(Oauth2AccessToken... tokens) {
		return signUpWithWeibo(tokens);
	}

	protected void dismissProgress(Boolean success) {
		if (success || (activity.progressDialog == null))
			return;

		activity.progressDialog.dismiss();
	}
	
	@Override 
	protected void onPreExecute() {
		// Replaces any dialog reference already on the activity, without checking for one.
		activity.progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		activity.progressDialog.setContentView(R.layout.progress_dialog);
		activity.progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		dismissProgress(success);
	}
}
