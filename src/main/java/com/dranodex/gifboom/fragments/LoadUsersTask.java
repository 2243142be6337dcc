/*
 * Loads one numbered page of users for a UserListFragment off the main thread, then fills the
 * adapter and sets the footer. Page 1 or lower replaces the list; higher pages append. When the
 * server reports a next page, the load-more footer row is wired to start a new task for that page,
 * so paging continues one tap at a time.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.ListResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LoadUsersTask  extends AsyncTask<Integer, Void, ListResponse<User>> {

    final UserListFragment fragment;
    /**
     * Set in doInBackground and read in onPostExecute to choose between replacing and appending.
     */
    int page;

    protected LoadUsersTask(UserListFragment f) {
        fragment = f;
    }

    protected ListResponse<User> loadPage(Integer... params) {

        ListResponse<User> usersResponse = null;

        // Only these three exception types are caught, and they are logged only when
        // AppConfig.warnEnabled is on. Each yields null, which leaves the adapter unchanged.
        try {

            page = params[0];
            usersResponse = fragment.loadUsers(page);


        } catch (UnsupportedEncodingException e) {
            if ( AppConfig.warnEnabled ) Log.e("UserListFragment", "Failed to download: ", e);
        } catch (IOException e) {
            if ( AppConfig.warnEnabled ) Log.e("UserListFragment", "Failed to download: ", e);
        } catch (ApiException e) {
            if ( AppConfig.warnEnabled ) Log.e("UserListFragment", "Failed to download: ", e);
        }
        return usersResponse;
    }


    protected void onPageLoaded( ListResponse<User> usersResponse ) {

        fragment.hideFooter();

        if (usersResponse != null) {

            if ( page > 1 ) {
                fragment.adapter.addUsers(usersResponse);
            }
            else {
                fragment.adapter.setUserList(usersResponse);
            }

            fragment.adapter.notifyDataSetChanged();
        }

        if ((usersResponse != null) && (usersResponse.getData().size() != 0)) {

            fragment.listView.setVisibility(View.VISIBLE);
            fragment.noUsersView.setVisibility(View.GONE);

            // Example: a response with nextPage 3 makes a tap start LoadUsersTask with 3, which
            // appends because 3 is above 1. Each successful load sets a new listener, replacing
            // the previous one.
            final int nextPage = usersResponse.getMeta().getNextPage();

            if (nextPage > 0)
            {
                fragment.loadMoreItemsView.setVisibility(View.VISIBLE);
                fragment.loadMoreItemsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The thread pool executor is used from Honeycomb on, so the task does not
                        // wait behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                            new LoadUsersTask(fragment).execute(nextPage);
                        else
                            new LoadUsersTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nextPage);
                    }
                });
            }
            else
            {
                fragment.allItemsLoadedView.setVisibility(View.VISIBLE);
            }

        } else {
            fragment.showAllItemsLoaded();
        }

    }

    @Override
    protected void onPreExecute() {

        // Runs on the main thread before the request: the empty view is hidden and the footer
        // shows only the loading row.
        fragment.noUsersView.setVisibility(View.GONE);

        fragment.hideFooter();
        fragment.loadingMoreItemsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected ListResponse<User> doInBackground(Integer... params) {
        return loadPage(params);
    }

    @Override
    protected void onPostExecute(ListResponse<User> usersResponse) {
        onPageLoaded(usersResponse);
    }
}
