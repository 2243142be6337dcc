/*
 * Fetches one user by id, given in params[0], on a worker thread and binds the result into
 * UserDetailFragment. The fragment's refreshing flag is set true in onPreExecute and false when
 * the result arrives, and each change is followed by updateRefreshIndicator. A null result still
 * rebinds the screen and shows a user-deleted toast.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

class LoadUserTask extends AsyncTask<String, Integer, User> {
    final UserDetailFragment fragment;

    LoadUserTask(UserDetailFragment f) {
        fragment = f;
    }

    /**
     * Any exception is logged and gives null, so network and parse failures look the same as a
     * missing user to onUserLoaded.
     */
    protected User downloadUser(String... params) {
        User user = null;
        try {
            user = ApiClient.getUserById(params[0]);
        } catch(Exception e) {
            if(AppConfig.warnEnabled) Log.e("UserFeedFragment", "Failed to download: ", e);
        }

        return user;
    }

    protected void onUserLoaded(User user) {
        // Cleared before the result is checked, so the indicator stops on both success and
        // failure.
        fragment.refreshing = false;
        fragment.updateRefreshIndicator();

        if (user != null) {
                if (fragment.user != null)
                    fragment.user.copyFrom(user);
                else
                    fragment.user = user;

            fragment.bindUser();

            // Rebuilds the options menu after the user changes. It is guarded because the fragment
            // may have no activity by the time the download ends.
            if (fragment.getActivity() != null) {
                ActivityCompat.invalidateOptionsMenu(fragment.getActivity());
            }
        } else {
            // bindUser still runs with whatever user the fragment already held, and the
            // error_user_deleted toast follows for every null result.
            fragment.bindUser();
            Toast toast = Toast.makeText(fragment.activity, R.string.error_user_deleted, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected User doInBackground(String... strings) {
        return downloadUser(strings);
    }

    @Override
    protected void onPostExecute(User result) {
        onUserLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        fragment.refreshing = true;
        fragment.updateRefreshIndicator();
    }
}
