/*
 * Sends two user settings for AdvancedSettingsActivity to the server in the background. When the
 * server returns the updated user, it is merged into the shared current user, saved, broadcast as
 * a reload, and the activity redraws.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

class UpdateUserSettingsTask extends AsyncTask<String, Void, User> {
	
	final AdvancedSettingsActivity activity;
	
	UpdateUserSettingsTask(AdvancedSettingsActivity activity) {
		this.activity = activity;
	}

	/**
	 * values[0] is passed as the first argument of updateUserFields, values[1] becomes
	 * user[require_approval] and values[2] user[public_pm]. With fewer than three values the index
	 * error is caught and null returned.
	 */
	protected User updateSettings(String... values) {
		User user = null;
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("user[require_approval]", values[1]);
			parameters.put("user[public_pm]", values[2]);
			
			user = ApiClient.updateUserFields(values[0], parameters, null);
		} catch (Exception e) {
			if (AppConfig.warnEnabled) {
				Log.e("AdvancedSettingsActivity", "Failed to get user info", e);
			}
		}
		return user;
	}

	protected void showSettingsUpdated(User user) {
		// Set before the null check, so it is true after a failed update too.
		activity.userLoaded = true;
		if (user != null) {
			User.getCurrentUser().copyFrom(user);
			User.getCurrentUser().saveToDisk();
			User.getCurrentUser().broadcastReload(App.getAppContext(), true);
			activity.updateViews();
		}
	}

	@Override
	protected User doInBackground(String... values) {
		return updateSettings(values);
	}

	@Override
	protected void onPostExecute(User result) {
		showSettingsUpdated(result);
	}

	@Override
	protected void onPreExecute() {}
}
