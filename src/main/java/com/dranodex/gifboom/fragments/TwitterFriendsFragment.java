/*
 * Lists users found among the current user's Twitter friends. If no Twitter credentials are
 * stored, onCreate launches TwitterXAuthActivity and onCreateView skips loading. onActivityResult
 * then loads page 1 on an OK result or finishes the host activity otherwise. loadUsers ignores the
 * page number. It builds a twitter4j client with the stored token and secret, reads friend ids and
 * asks ApiClient.getTwitterFriends for matching users, returning null when credentials are missing
 * or a step fails.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.ListResponse;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;
import org.json.JSONException;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterFriendsFragment extends UserListFragment {
    /**
     * Links the startActivityForResult call in onCreate to the check in onActivityResult.
     */
    private static int REQUEST_CODE = 10001;

    /**
     * Builds a new twitter4j client on each call. A JsonParseException or JSONException from
     * ApiClient passes up to the caller.
     */
    private ListResponse<User> fetchTwitterFriends()  throws JsonParseException, JSONException {
        final ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthAccessTokenURL("https://api.twitter.com/oauth/access_token");
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        final Configuration configuration = builder.build();
        final TwitterFactory factory = new TwitterFactory(configuration);
        final Twitter twitter = factory.getInstance();

        // Credentials are loaded again even though loadUsers already checked isStored. A null
        // result skips straight to the final return null.
        Authentication auth = Authentication.loadStored("twitter", User.getCurrentUser().getId());
        if (auth != null) {
            try {
                AccessToken token = new AccessToken(auth.getToken(), auth.getSecret());
                twitter.setOAuthAccessToken(token);
            } catch (Exception ex) {
                if (AppConfig.warnEnabled) Log.e("TwitterFriendsListFragment", "failed to set access token", ex);
                return null;
            }

            try {
                // Cursor -1 asks for the first page of friend ids, and only that page is read.
                IDs friendIds = twitter.getFriendsIDs(-1L);
                StringBuilder ids = new StringBuilder();
                long[] array = friendIds.getIDs();
                // Each id is followed by a comma, so ids 12 and 34 give "12,34,".
                for (int i = 0; i < array.length; i++) {
                    ids.append(array[i]).append(",");
                }

                return ApiClient.getTwitterFriends(ids.toString());
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected ListResponse<User> loadUsers(int pageNumber) throws JsonParseException {
        // Without stored credentials this returns null without calling Twitter. A JSONException is
        // logged and also gives null, while a JsonParseException propagates.
        if (Authentication.isStored("twitter", User.getCurrentUser().getId())) {
            try {
                return fetchTwitterFriends();
            } catch (JSONException e) {
                if (AppConfig.warnEnabled)
                    Log.e("TwitterFriendsListFragment", "Failed to get facebook friends", e);
            }
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result starts the load and sets loaded. Any other result closes the host activity,
        // since the list cannot load without credentials.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    new LoadUsersTask(this).execute(1);
                else
                    new LoadUsersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);

                loaded = true;
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so when credentials are missing the sign-in screen
        // starts first, and the isStored check in onCreateView then skips loading.
        if (!Authentication.isStored("twitter", User.getCurrentUser().getId())) {
            Intent intent = new Intent(getActivity(), TwitterXAuthActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Uses the thread pool on Honeycomb and later because plain execute runs tasks one at a
        // time there.
        if (Authentication.isStored("twitter", User.getCurrentUser().getId())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                new LoadUsersTask(this).execute(1);
            else
                new LoadUsersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }

        return rootView;
    }
}
