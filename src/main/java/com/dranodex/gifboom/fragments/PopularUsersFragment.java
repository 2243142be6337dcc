/*
 * Lists top users: loadUsers fetches the requested page from ApiClient.getTopUsers, and
 * onCreateView starts a LoadUsersTask for page 1 each time the view is created, with no loaded
 * check.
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

public class PopularUsersFragment extends UserListFragment {
    @Override
    protected ListResponse<User> loadUsers(int pageNumber) throws JsonParseException {
        return ApiClient.getTopUsers(pageNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is named to keep this load from waiting behind other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            new LoadUsersTask(this).execute(1);
        else
            new LoadUsersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);

        return rootView;
    }
}
