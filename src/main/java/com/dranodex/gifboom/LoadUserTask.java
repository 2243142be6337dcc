/*
 * Fetches a user from the server for AdvancedSettingsActivity. onPreExecute swaps the settings and
 * options views for a progress indicator, and loadUser calls ApiClient.getUserById in the
 * background. applyUser then restores the views and, when a user came back, merges it into the
 * shared current user, saves it, broadcasts a reload and refreshes the activity.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

class LoadUserTask extends AsyncTask<String, Void, User> {
	final AdvancedSettingsActivity activity;
	LoadUserTask(AdvancedSettingsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Any exception, including a missing values[0], yields null.
	 */
	protected User loadUser(String... values) {
		User user = null;
		try {
			user = ApiClient.getUserById(values[0]);
		} catch (Exception e) {
			if (AppConfig.warnEnabled) {
				Log.e("AdvancedSettingsActivity", "Failed to get user info", e);
			}
		}
		return user;
	}
	
	protected void applyUser(User user) {
		// Views are restored and userLoaded set before the null check, so a failed load does not
		// leave the progress state showing.
		activity.userLoaded = true;
		activity.progressView.setVisibility(View.INVISIBLE);
		activity.progressText.setVisibility(View.INVISIBLE);
		activity.settingsView.setVisibility(View.VISIBLE);
		activity.optionsView.setVisibility(View.VISIBLE);
		
		if (user != null) {
			User currentUser = User.getCurrentUser();
			currentUser.copyFrom(user);
			currentUser.saveToDisk();
			User.getCurrentUser().broadcastReload(App.getAppContext(), true);
			activity.updateViews();
		}
	}
	
	@Override
	protected User doInBackground(String... values) {
		return loadUser(values);
	}

	@Override
	protected void onPostExecute(User user) {
		applyUser(user);
	}
	
	@Override
	protected void onPreExecute() {
		activity.progressView.setVisibility(View.VISIBLE);
		activity.progressText.setVisibility(View.VISIBLE);
		activity.settingsView.setVisibility(View.INVISIBLE);
		activity.optionsView.setVisibility(View.INVISIBLE);
	}
}
