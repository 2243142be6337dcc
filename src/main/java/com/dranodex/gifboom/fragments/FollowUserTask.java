/*
 * Follows or unfollows one user on a worker thread and rebinds UserDetailFragment with the user
 * the server returns. params[0] is the user id, and params[1] chooses between ApiClient.followUser
 * and ApiClient.unfollowUser. The follow button is hidden in onPreExecute. A non-null result
 * updates the fragment's user and calls bindUser, and a null result shows a generic error toast.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

class FollowUserTask extends AsyncTask<String, Integer, User> {
    final UserDetailFragment fragment;

    FollowUserTask(UserDetailFragment f) {
        fragment = f;
    }

    /**
     * Any exception, including one from the analytics call, is logged and gives null.
     */
    protected User followToggle(String... params) {
        User user = null;
        try {
            Utils.logFlurryEvent("UserDetail_FollowUser");
            user = params[1] == "follow" ? ApiClient.followUser(params[0]) : ApiClient.unfollowUser(params[0]);
        } catch(Exception e) {
            if(AppConfig.warnEnabled) Log.e("UserFeedFragment", "Failed to follow: ", e);
        }

        return user;
    }

    /**
     * Runs on the UI thread. On null, only the toast is shown, and this method does not make the
     * follow button visible again.
     */
    protected void onFollowToggled(User user) {
        if (user != null) {
            if (fragment.user != null)
                fragment.user.copyFrom(user);
            else
                fragment.user = user;

            fragment.bindUser();
        } else {
            Toast toast = Toast.makeText(fragment.activity, R.string.generic_error, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected User doInBackground(String... strings) {
        return followToggle(strings);
    }

    @Override
    protected void onPostExecute(User result) {
        onFollowToggled(result);
    }

    @Override
    protected void onPreExecute() {
        // Hiding the button while the request runs stops a second tap from starting another task.
        fragment.followButton.setVisibility(View.GONE);
    }
}
