/*
 * Unblocks a user in the background for a UserDetailFragment, showing a full-screen translucent
 * progress dialog meanwhile. On success the returned user replaces fragment.user, a confirmation
 * toast is shown, and the options menu is invalidated so it is rebuilt. On failure the dialog
 * closes with no message.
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

class UnblockUserTask extends AsyncTask<String, Void, User> {

    final UserDetailFragment fragment;
    /**
     * Null when the activity was finishing at start, in which case the dialog is neither shown nor
     * dismissed.
     */
    Dialog progressDialog;

    UnblockUserTask(UserDetailFragment f) {
        fragment = f;
    }

    protected User unblockUser(String... params) {

        User user = null;

        try {

            Utils.logFlurryEvent("UserDetail_UnBlockUser");
            user = ApiClient.unblockUser(params[0]);

            if (user != null)
            {
               // Assigned here on the worker thread, replacing the object rather than copying into
               // it as the subscribe tasks do.
               fragment.user = user;
            }

        } catch (Exception e) {
            if (AppConfig.warnEnabled) Log.e("UserFeedFragment", "Failed to follow: ", e);
        }

        return user;

    }


    protected void onUnblocked( User user )
    {

        // The dialog is dismissed only while the activity is not finishing, and the reference is
        // then cleared.
        if ((progressDialog != null) && ( fragment.activity.isFinishing() == false ))
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (user != null)
        {
            Toast.makeText(fragment.activity,R.string.user_unblocked,Toast.LENGTH_SHORT).show();
            // Makes the host call its options menu callbacks again, so menu items can reflect the
            // updated user.
            ActivityCompat.invalidateOptionsMenu( fragment.getActivity());
        }
    }

    @Override
    protected void onPreExecute() {

        if (fragment.activity.isFinishing() == false )
        {
            progressDialog = new Dialog(fragment.activity, android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.show();
        }
    }

    @Override
    protected User doInBackground(String... params) {
        return unblockUser(params);
    }

    @Override
    protected void onPostExecute(User user) {
        onUnblocked(user);
    }
}
