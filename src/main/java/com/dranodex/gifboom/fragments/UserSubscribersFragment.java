/*
 * Lists the subscribers of the user whose id is stored in the arguments, fetching pages of users
 * through loadUsers. onCreateView starts the first load, page 1, once per fragment instance and
 * returns rootView.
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

public class UserSubscribersFragment extends UserListFragment {
    /**
     * The user id is stored in the arguments bundle so it survives when the fragment is recreated.
     */
    public static UserSubscribersFragment newInstance(String userId) {
        UserSubscribersFragment fragment = new UserSubscribersFragment();
        Bundle args = new Bundle();

        args.putString("com.dranodex.gifboom.userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    public String getUserId() {
        // With null arguments this call throws, and newInstance always sets them.
        return getArguments().getString("com.dranodex.gifboom.userid");
    }

    @Override
    protected ListResponse<User> loadUsers(int pageNumber) throws JsonParseException {
        // pageNumber goes to the API unchanged; the first request is page 1, sent from
        // onCreateView.
        return ApiClient.getSubscribers(getUserId(), pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view that super returns is discarded, and rootView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        // loaded stops page 1 from being requested again when the view is rebuilt, for example on
        // return from the back stack.
        if (!loaded) {
            // Below API 11, execute runs on a pool. From 11 on the pool is named explicitly so
            // this load does not queue behind other tasks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                new LoadUsersTask(this).execute(1);
            else
                new LoadUsersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);

            // loaded is set right after the task starts. Both happen on the UI thread, so no
            // second onCreateView call can start page 1 in between.
            loaded = true;
        }

        return rootView;
    }
}
