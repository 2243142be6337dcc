/*
 * Lists the current user's Facebook friends by reading the stored Facebook token, requesting
 * "me/friends" from the Graph API, joining the friend ids into a comma-separated string and
 * passing it to ApiClient. In onCreate, if no token is stored for the current user, it starts
 * FacebookAuthActivity for a result. A successful result starts LoadUsersTask for page 1 and sets
 * loaded; any other result finishes the host activity. onCreateView starts the same task only when
 * a token is stored and loaded is still false, so the first load runs once from whichever path
 * comes first.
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

import com.dranodex.gifboom.auth.FacebookAuthActivity;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.ListResponse;

import java.io.IOException;

import org.holoeverywhere.LayoutInflater;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsFragment extends UserListFragment  {

	/**
	 * Request code that onActivityResult matches to recognise the Facebook login result.
	 */
	private static int REQUEST_FACEBOOK_AUTH = 10000;
	
	/**
	 * Returns null when no Facebook login is stored for the current user, when the Graph response
	 * holds an error, or when the JSON cannot be parsed. A JSONException is logged only if
	 * AppConfig.warnEnabled. An IOException passes to the caller.
	 */
	@Override
	protected ListResponse<User> loadUsers(int page) throws IOException {
		// check login info
    	if(Authentication.isStored("facebook", User.getCurrentUser().getId())) {
    		try {
				return fetchFriends();
			} catch (JSONException e) {
				if(AppConfig.warnEnabled) {
					Log.e("FacebookFriendsListFragment", "Failed to get facebook friends", e);
				}
			}
    	}

    	return null;
	}
	
	private ListResponse<User> fetchFriends() throws IOException, JSONException {
		com.facebook.android.Facebook facebook = new com.facebook.android.Facebook("YOUR_FACEBOOK_APP_ID");
    	Authentication authentication = Authentication.loadStored("facebook", User.getCurrentUser().getId());

		// set facebook authentication info..
		if(authentication != null) {
			// The stored expiry and token are copied into the SDK object so that request() is sent
			// as the logged-in user.
			facebook.setAccessExpires(authentication.getExpirationDate().longValue());
			facebook.setAccessToken(authentication.getToken());
		}
		
		String friendsJSONstr = facebook.request("me/friends");
		JSONObject response = new JSONObject(friendsJSONstr);
		
		// A response with an "error" member falls through to the null return below.
		if(response.isNull("error")) {
			JSONArray friendsJSON = response.getJSONArray("data");
		
			// A comma follows every id, so ids 11 and 22 give "11,22," and an empty data array
			// gives "".
			StringBuilder friendsCSV = new StringBuilder();
			for(int i=0;i<friendsJSON.length();i++) {
				long friendId = friendsJSON.getJSONObject(i).getLong("id");
				friendsCSV.append(friendId).append(",");
			}

			return ApiClient.getFacebookFriends(friendsCSV.toString());
		}

		return null;
    }

   	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_FACEBOOK_AUTH) {
           	if (resultCode == Activity.RESULT_OK) {
           		// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so
           		// executeOnExecutor with the thread pool lets this load run alongside other tasks.
           		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        		(new LoadUsersTask(this)).execute(new Integer[]{new Integer(1)});
	        	} else {
	        		(new LoadUsersTask(this)).executeOnExecutor(
	        		        AsyncTask.THREAD_POOL_EXECUTOR, 
	        		      new Integer[]{new Integer(1)});
	        	}

	           	// Set so that a later onCreateView does not start a second load.
	           	loaded = true;
           	}
           	else {
           		// Login was cancelled or failed, so the screen closes instead of showing an empty
           		// list.
           		getActivity().finish();
           	}
    	}
    }	
    
    @Override
    public void onCreate(Bundle state) {
    	super.onCreate(state);
    	
     	// check login info
    	if(!Authentication.isStored("facebook", User.getCurrentUser().getId())) {
    		startActivityForResult(new Intent(getActivity(), FacebookAuthActivity.class), REQUEST_FACEBOOK_AUTH);
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	// check facebook auth
    	if(Authentication.isStored("facebook", User.getCurrentUser().getId())&& !loaded) {
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        		(new LoadUsersTask(this)).execute(new Integer[]{new Integer(1)});
        	} else {
        		(new LoadUsersTask(this)).executeOnExecutor(
        		        AsyncTask.THREAD_POOL_EXECUTOR, 
        		      new Integer[]{new Integer(1)});
        	}
 
           	loaded = true;
    	}
    	
        return rootView;
    }
}
