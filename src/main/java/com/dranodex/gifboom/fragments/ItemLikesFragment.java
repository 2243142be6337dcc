/*
 * Lists the users who liked one item, using UserListFragment for display. The item id travels in
 * the fragment arguments. onCreateView starts LoadUsersTask at page 1, and loadUsers fetches each
 * requested page from the server.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

public class ItemLikesFragment extends UserListFragment {
	public static ItemLikesFragment newInstance(String itemId) {
		ItemLikesFragment fragment = new ItemLikesFragment();

		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.itemid", itemId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected ListResponse<User> loadUsers(int nextPageToLoad)
			throws JsonParseException {
		return ApiClient.getItemLikes(getItemId(), nextPageToLoad);
	}

	public String getItemId() {
		// This requires arguments set by newInstance. Without them getArguments returns null and
		// this line throws.
		return getArguments().getString("com.dranodex.gifboom.itemid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Before Honeycomb, execute already runs in parallel. Later, the thread pool keeps the
		// load from waiting on the serial default executor.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			new LoadUsersTask(this).execute(1);
		} else {
			new LoadUsersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,1);
		}
		// rootView is the field set by the superclass's onCreateView, whose return value goes
		// unused.
		return rootView;
	}
}
