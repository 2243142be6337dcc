/*
 * Shows the users followed by the user whose id newInstance stores in the arguments. loadUsers
 * asks ApiClient.getFollowings for the requested page of that user. onCreateView starts a
 * LoadUsersTask for page 1 only on the first view creation, guarded by the loaded flag.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

public class UserFollowingFragment extends UserListFragment {

    /**
     * Use this factory; getUserId reads the user id from these arguments and fails without them.
     */
    public static UserFollowingFragment newInstance(String userId) {
    	UserFollowingFragment fragment = new UserFollowingFragment();

        Bundle bundle = new Bundle();
        bundle.putString("com.dranodex.gifboom.userid", userId);
        fragment.setArguments(bundle);

        return fragment;
    }
    
    /**
     * The key must match the one newInstance writes. A bundle without it gives null, which is then
     * passed as the user id to getFollowings.
     */
    public String getUserId() {
        return getArguments().getString("com.dranodex.gifboom.userid");
    }

    @Override
    protected ListResponse<User> loadUsers(int page) throws JsonParseException {
    	// The page number comes from the caller, and onCreateView's first load asks for page 1.
    	return ApiClient.getFollowings(getUserId(), page);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	// load only once
    	if(!loaded) {
	    	// On Honeycomb and later plain execute runs tasks one at a time, so the thread pool
	    	// executor lets this load run alongside other tasks.
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    		(new LoadUsersTask(this)).execute(new Integer[]{new Integer(1)});
	    	} else {
	    		(new LoadUsersTask(this)).executeOnExecutor(
	    		        AsyncTask.THREAD_POOL_EXECUTOR, 
	    		      new Integer[]{new Integer(1)});
	    	}

	        // Set right after starting the task, so a view rebuilt during or after the first load
	        // does not fetch page 1 again.
	        loaded = true;
    	}
    	    	
        return rootView;
    }
}
