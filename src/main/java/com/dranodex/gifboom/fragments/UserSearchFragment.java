/*
 * Lists users matching a search tag stored in the arguments bundle. It reuses UserListFragment's
 * list handling and supplies loadUsers, which pages through ApiClient.searchUsers. As a
 * LoadCallback, a completed load starts a LoadUsersTask for page 1. A failed load saves the tag in
 * the arguments so a later load finds it.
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

/**
 * Used for displaying a list of users in search
 */
public class UserSearchFragment extends UserListFragment implements
		LoadCallback {

	public static UserSearchFragment newInstance(String searchTag) {
		UserSearchFragment fragment = new UserSearchFragment();
		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.search_tag", searchTag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onLoadComplete() {

		// executeOnExecutor exists only from Honeycomb. The thread pool keeps this first page from
		// queueing behind other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new LoadUsersTask(this).execute(1);
		} else {
			new LoadUsersTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, 1);
		}

	}

	@Override
	public void onLoadFailed(String tag) {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
			setArguments(args);
		}
		args.putString("com.dranodex.gifboom.search_tag", tag);
	}

	@Override
	protected ListResponse<User> loadUsers(int pageNumber)
			throws JsonParseException {
		// A null tag from missing arguments is passed on unchanged.
		return ApiClient.searchUsers(getSearchTag(), pageNumber);
	}

	public String getSearchTag() {
		String tag = null;
		Bundle args = getArguments();
		if (args != null) {
			tag = args.getString("com.dranodex.gifboom.search_tag");
		}
		return tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass inflates the layout into rootView. Its return value is ignored and
		// rootView is returned instead.
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

}
