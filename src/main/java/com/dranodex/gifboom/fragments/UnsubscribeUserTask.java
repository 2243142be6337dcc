/*
 * Unsubscribes from a user in the background for a UserDetailFragment, then refreshes the fragment
 * with the returned user. It mirrors SubscribeUserTask: the subscribe button is hidden during the
 * request. A null result from any exception shows an error toast and the button again.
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

class UnsubscribeUserTask extends AsyncTask<String, Void, User> {

    final UserDetailFragment fragment;

    UnsubscribeUserTask(UserDetailFragment f) {
        fragment = f;
    }

    protected User unsubscribeUser(String... params) {

        User user = null;

        try {

            // An event is recorded through Utils, then params[0] is passed unchanged to
            // ApiClient.unsubscribeUser.
            Utils.logFlurryEvent("UserDetail_UnSubscribeUser");
            user = ApiClient.unsubscribeUser(params[0]);

        } catch (Exception e) {
            if (AppConfig.warnEnabled) Log.e("UserFeedFragment", "Failed to unsubscribe: ", e);
        }

        return user;

    }


    protected void onUnsubscribed( User user )
    {

            if (user != null)
            {

                // Copies into the existing user so the fragment keeps the same instance; otherwise
                // the returned object is adopted.
                if ( fragment.user != null )
                    fragment.user.copyFrom( user );
                else
                    fragment.user = user;

                fragment.bindUser();
            }
            else
            {
                Toast.makeText(fragment.activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
                // Shown again so the user can retry.
                fragment.subscribeButton.setVisibility(View.VISIBLE);
            }
    }

    @Override
    protected void onPreExecute() {
        // Hidden while the request runs so it cannot be tapped twice. The success path rebinds
        // the view; a failure shows the button again.
        fragment.subscribeButton.setVisibility(View.GONE);
    }

    @Override
    protected User doInBackground(String... params) {
        return unsubscribeUser(params);
    }

    @Override
    protected void onPostExecute(User user) {
        onUnsubscribed(user);
    }
}
