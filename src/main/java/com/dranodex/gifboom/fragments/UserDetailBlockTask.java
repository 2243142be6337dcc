/*
 * Blocks a user from a UserDetailFragment. onPreExecute shows the progress dialog, blockUser calls
 * the API and updates fragment.user, and onBlocked dismisses the dialog. If a user came back,
 * onBlocked also shows the toast and rebuilds the menu.
 */
package com.dranodex.gifboom.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

/**
 * Blocks a user (params[0] is the user id) while a full-screen progress dialog is shown, then
 * confirms with a toast.
 */
class UserDetailBlockTask extends AsyncTask<String, Integer, User> {
    final UserDetailFragment fragment;
    /**
     * Created in onPreExecute and set back to null once it is dismissed in onBlocked.
     */
    Dialog progressDialog;

    UserDetailBlockTask(UserDetailFragment f) {
        fragment = f;
    }

    /**
     * Returns null on any failure; the error is only logged.
     */
    protected User blockUser(String... params) {
        User user = null;
        try {
            // The analytics event is logged before the API call, so it is recorded even when the
            // block fails.
            Utils.logFlurryEvent("UserDetail_BlockUser");
            user = ApiClient.blockUser(params[0]);
            // The fragment's user is updated here on the background thread, before onPostExecute
            // runs. If blockUser throws, the fragment's user is left unchanged.
            if (fragment.user != null)
                fragment.user.copyFrom(user);
            else
                fragment.user = user;
        } catch(Exception e) {
            if(AppConfig.warnEnabled) Log.e("UserFeedFragment", "Failed to follow: ", e);
        }

        return user;
    }

    protected void onBlocked(User user) {
        // progressDialog is null if the activity was already finishing when the task started.
        if (progressDialog != null && !fragment.activity.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The toast and the menu rebuild happen only when blockUser returned a user; a failure
        // shows no message.
        if (user != null) {
            Toast toast = Toast.makeText(fragment.activity, R.string.user_blocked, Toast.LENGTH_SHORT);
            toast.show();
            // Rebuilds the options menu so its items match the updated user.
            ActivityCompat.invalidateOptionsMenu(fragment.getActivity());
        }
    }

    @Override
    protected User doInBackground(String... strings) {
        return blockUser(strings);
    }

    @Override
    protected void onPostExecute(User result) {
        onBlocked(result);
    }

    @Override
    protected void onPreExecute() {
        if (!fragment.activity.isFinishing()) {
            progressDialog = new Dialog(fragment.activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.show();
        }
    }
}
