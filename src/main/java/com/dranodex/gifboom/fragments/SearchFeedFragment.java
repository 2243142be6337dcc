/*
 * Shows feed items matching a search tag kept in the fragment's arguments bundle. loadItems calls
 * ApiClient.searchFeed with that tag and a cutoff time, and returns null when no tag is set. As a
 * LoadCallback, a failed load stores the tag in the arguments. A completed load refreshes the feed
 * only if a tag is present by then.
 */
package com.dranodex.gifboom.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Date;

import org.codehaus.jackson.JsonParseException;

/**
 * This fragment is used to display the search result.
 * 
 */
public class SearchFeedFragment extends BaseFeedFragment implements
		LoadCallback {

	/**
	 * The tag lives in the arguments bundle so it is kept when the system recreates the fragment.
	 */
	public static SearchFeedFragment newInstance(String tag) {
		SearchFeedFragment fragment = new SearchFeedFragment();
		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.search_tag", tag);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected ListResponse<Item> loadItems(Date beforeTime)
			throws JsonParseException {
		ListResponse<Item> list = null;
		// With no tag no request is made and null is returned.
		String searchTag = getSearchTag();
		if (searchTag != null) {
			Log.d("SearchFeedFragment", "searching " + getSearchTag());
			list = ApiClient.searchFeed(getSearchTag(), beforeTime);
			Log.d("SearchFeedFragment",
					"search " + getSearchTag() + " result:" + list.getData().size());
		}
		return list;
	}

	@Override
	public void onLoadComplete() {
		if (getSearchTag() != null) {
			refresh();
		}
	}

	@Override
	public void onLoadFailed(String tag) {
		// Arguments are absent when the fragment was built without newInstance, so an empty bundle
		// is created and set first.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
			setArguments(args);
		}
		args.putString("com.dranodex.gifboom.search_tag", tag);
	}

	@Override
	protected void showAllItemsLoaded() {
		noItemsView.setVisibility(View.VISIBLE);
		noItemsTitleView.setText(R.string.no_items);
		noItemsDetailView.setText(R.string.no_items_in_search);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the inherited needsReload flag. The search starts when onLoadComplete calls
		// refresh.
		needsReload = false;
	}

}
