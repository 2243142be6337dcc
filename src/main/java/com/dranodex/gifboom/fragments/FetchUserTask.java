/*
 * Fetches the current user's profile from the server behind a full-screen progress dialog, copies
 * it into the stored current user and refills the edit form. The user id is the single String
 * parameter.
 */
package com.dranodex.gifboom.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

class FetchUserTask extends AsyncTask {
    final EditProfileFragment fragment;
    private Dialog progressDialog;

    FetchUserTask(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any exception yields null; it is logged only when warnings are on in AppConfig.
     */
    protected User fetchUser(String... userIds) {
        User user = null;
        try {
            user = ApiClient.getUserById(userIds[0]);
        } catch (Exception ex) {
            if (AppConfig.warnEnabled) {
                Log.e("EditProfileFragment", "Failed to get user info", ex);
            }
        }
        return user;
    }

    /**
     * Fields are copied onto the existing current user rather than replacing it, so values such as
     * its session token stay as they are. On null nothing changes, but the dialog is still closed.
     */
    protected void onUserFetched(User user) {
        if (user != null) {
            User.getCurrentUser().setUsername(user.getUsername());
            User.getCurrentUser().setEmail(user.getEmail());
            User.getCurrentUser().setBio(user.getBio());
            User.getCurrentUser().setAge(user.getAge());
            User.getCurrentUser().setAvatar(user.getAvatar());
            User.getCurrentUser().setBirthday(user.getBirthday());
            User.getCurrentUser().setGender(user.getGender());
            User.getCurrentUser().setLocation(user.getLocation());
            User.getCurrentUser().setWebsite(user.getWebsite());
            User.getCurrentUser().saveToDisk();
            fragment.populateFields();
        }
        try {
            // Dismissing can throw if the activity's window is gone; that is ignored so the
            // callback finishes.
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return fetchUser((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onUserFetched((User) o);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.show();
    }
}
