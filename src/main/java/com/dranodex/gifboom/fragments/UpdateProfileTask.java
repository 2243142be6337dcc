/*
 * Sends edited profile fields to the server behind a progress dialog. On success it makes the
 * returned user the current one, saves it and closes the editing activity. Its single parameter is
 * the field map built by the Save item.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

import java.util.Map;

import org.holoeverywhere.app.ProgressDialog;

class UpdateProfileTask extends AsyncTask {
    final EditProfileFragment fragment;
    private ProgressDialog progressDialog;

    UpdateProfileTask(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the first map is sent, for the current user's id; any exception gives null, logged only
     * when warnings are on.
     */
    protected User updateUser(Map<String, String>... maps) {
        User user = null;
        try {
            user = ApiClient.updateUserFields(User.getCurrentUser().getId(), maps[0], null);
        } catch (Exception ex) {
            if (AppConfig.warnEnabled) {
                Log.e("EditProfileFragment", "Failed to update user info", ex);
            }
        }
        return user;
    }

    /**
     * The dialog is closed first, whatever the outcome; a null user leaves the form as typed.
     */
    protected void onUserUpdated(User user) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
        if (user != null) {
            // keep the current session token on the updated user
            user.setAuthenticationToken(User.getCurrentUser().getAuthenticationToken());
            User.setCurrentUser(user);
            User.getCurrentUser().saveToDisk();
            fragment.populateFields();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.user_profile_updated, Toast.LENGTH_SHORT).show();
                // The editing screen closes on success; the reload broadcast below is still sent.
                activity.finish();
            }
            User.getCurrentUser().broadcastReload(fragment.getActivity(), true);
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return updateUser((Map<String, String>[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onUserUpdated((User) o);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(fragment.getActivity(), null, fragment.getActivity().getResources().getString(R.string.saving));
    }
}
