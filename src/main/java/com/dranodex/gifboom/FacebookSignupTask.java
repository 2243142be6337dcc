/*
 * Background task that turns a Facebook access token into a signup request. It fetches the user's
 * "me" profile, derives a username, builds form parameters and starts a SignupTask with them. The
 * progress dialog it stores on the activity is shared: SignupTask's onPreExecute finds it already
 * set and reuses it, and SignupTask dismisses it when signup ends. This task closes the dialog
 * itself only when fetching or parsing the profile fails.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSignupTask extends AsyncTask<String, Integer, Boolean>{
	final SignupActivity activity;
	
	protected FacebookSignupTask(SignupActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns null for an absent key or when getString throws, logging the second case, so callers
	 * only need a null check.
	 */
	private String getJsonString(JSONObject jobj, String key) {
		if (jobj.has(key)) {
			try {
				return jobj.getString(key);
			} catch (JSONException e) {
				Log.e("SignupActivity", "Failed to get json value for: "+key, e);
			}
		}
		return null;
	}

	protected Boolean signUpWithFacebook(String... args) {
    	Facebook fb =  new Facebook("YOUR_FACEBOOK_APP_ID");
		fb.setAccessToken(args[0]);
		
		try {
			JSONObject json = Util.parseJson(fb.request("me"));
			String name = getJsonString(json, "name");
			String username = getJsonString(json, "username");
			String uid = getJsonString(json, "id");
			String email = getJsonString(json, "email");
			
			// Example: name "Ann Lee" with no username gives "AnnLee". With no name either, the
			// next branch yields "gbuser_" plus the first five hex characters of a random UUID.
			if(name != null && ( username == null || username.equals("") ) ) 
				username =  name.replace(" ", "");
			
			if(username == null || username.equals("")) 
				username = "gbuser_" + UUID.randomUUID().toString().substring(0, 5);
			
			//remove dots from the username
			if (username != null)
				username = username.replace(".", "");
				
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("user[username]", username);
			if(name != null) {
				parametersMap.put("user[name]", name);
			} 
			if (uid != null) {
				parametersMap.put("auth[uid]", uid);
			}
			if (email != null) {
				parametersMap.put("user[email]", email);
			}
			parametersMap.put("auth[provider]", "facebook");
			parametersMap.put("auth[token]", fb.getAccessToken());
			
			// Before API 11 plain execute is used. On later levels execute runs tasks on one
			// serial queue, so the pool executor lets the signup run without waiting behind other
			// queued tasks.
			if(Build.VERSION.SDK_INT <  Build.VERSION_CODES.HONEYCOMB) 
				new SignupTask(activity).execute(parametersMap);
			else 
				new SignupTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parametersMap);
			return true;
		} catch (Exception e) {
			Log.e("SignupActivity", "Failed to get facebook profile", e);
		}
		return false;
	}
	
	@Override
	protected Boolean doInBackground(String... args) {
		return signUpWithFacebook(args);
	}

	protected void dismissProgress(Boolean success) {
		if (!success && (activity.progressDialog != null)) {
			activity.progressDialog.dismiss();
		}
	}
	
	@Override 
	protected void onPreExecute() {
		activity.progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		activity.progressDialog.setContentView(R.layout.progress_dialog);
		activity.progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		dismissProgress(success);
	}
}
