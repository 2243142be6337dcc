/*
 * Sends the current user's whole notification settings value to the server on a background thread.
 * The returned user then goes to a main-thread hook. doInBackground delegates to saveSettings,
 * which catches any failure and yields null instead of throwing. onPostExecute passes that result
 * to onSettingsSaved, which does nothing here, and onPreExecute is empty as well.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

class SaveNotificationSettingsTask extends AsyncTask<Void, Void, User> {

    final NotificationSettingsFragment fragment;

    SaveNotificationSettingsTask(NotificationSettingsFragment notificationSettingsFragment) {
        this.fragment = notificationSettingsFragment;
    }

    @Override
    protected void onPreExecute() {
    }

    protected User saveSettings(Void... params) {
        // Stays null when the request throws, so onSettingsSaved receives null on failure. The
        // error is logged only when warnings are enabled.
        User user = null;
        try {
            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("user[notification_settings]", String.valueOf(User.getCurrentUser().getNotificationSettings()));
            user = ApiClient.updateUserFields(User.getCurrentUser().getId(), requestParams, null);
        } catch (Exception e) {
            if (AppConfig.warnEnabled) {
                Log.e("NotificationSettingsFragment", "Failed to get user info", e);
            }
        }
        return user;
    }

    @Override
    protected User doInBackground(Void... params) {
        return saveSettings(params);
    }

    protected void onSettingsSaved(User result) {
    }

    @Override
    protected void onPostExecute(User result) {
        onSettingsSaved(result);
    }
}
