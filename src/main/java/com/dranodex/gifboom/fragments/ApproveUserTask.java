/*
 * Sends an approval for one user id, given in params[0], to the server on a worker thread, then
 * applies the returned user to a UserDetailFragment. onPreExecute shows a translucent progress
 * dialog, and onApproved dismisses it. On success, onApproved updates the fragment's user, rebinds
 * the screen and slides the approve layout up out of view.
 */
package com.dranodex.gifboom.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

class ApproveUserTask extends AsyncTask<String, Integer, User> {
    final UserDetailFragment fragment;
    Dialog progressDialog;

    ApproveUserTask(UserDetailFragment f) {
        fragment = f;
    }

    /**
     * Any exception, including one from the analytics call, is logged and gives null, which leaves
     * the fragment unchanged.
     */
    protected User approveUser(String... params) {
        User user = null;
        try {
            Utils.logFlurryEvent("UserDetail_ApproveUser");
            user = ApiClient.approveUser(params[0]);
        } catch(Exception e) {
            if(AppConfig.warnEnabled) Log.e("UserFeedFragment", "Failed to follow: ", e);
        }

        return user;
    }

    protected void onApproved(User user) {
        // progressDialog stays null when onPreExecute saw a finishing activity, so the null check
        // covers that case too.
        if (progressDialog != null && !fragment.activity.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (user != null) {
            // copyFrom updates the existing User object in place, so anything else holding
            // fragment.user sees the new values.
            if (fragment.user != null)
                fragment.user.copyFrom(user);
            else
                fragment.user = user;

            fragment.bindUser();
            // Animating y to minus the layout's height puts its bottom edge at the parent's top,
            // so it slides out of sight.
            ObjectAnimator.ofFloat(fragment.approveLayout, "y", -fragment.approveLayout.getHeight()).start();
        }
    }

    @Override
    protected User doInBackground(String... strings) {
        return approveUser(strings);
    }

    @Override
    protected void onPostExecute(User result) {
        onApproved(result);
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
