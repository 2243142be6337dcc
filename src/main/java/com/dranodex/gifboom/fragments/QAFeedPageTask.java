/*
 * Loads one page of the question feed in the background and merges it into the feed's adapter.
 * onPreExecute marks the feed as loading and shows the loading footer. fetchPage calls the feed's
 * loadByPage with the page number given to execute. showPage then appends or replaces adapter
 * items and picks a footer before clearing the loading flag.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.ListResponse;

/**
 * Fetches a page of questions and displays them.
 * 
 */
class QAFeedPageTask extends AsyncTask<Integer, Void, ListResponse<Item>> {
	final QuestionQueueFragment feed;

	/**
	 * Set in the background step and read in showPage on the UI thread to choose between append
	 * and replace.
	 */
	private int requestedPage;

	QAFeedPageTask(QuestionQueueFragment feed) {
		this.feed = feed;
	}

	@Override
	protected ListResponse<Item> doInBackground(Integer... params) {
		return fetchPage(params);
	}

	@Override
	protected void onPostExecute(ListResponse<Item> result) {
		showPage(result);
	}

	@Override
	protected void onPreExecute() {
		feed.setLoading(true);
		feed.noItemsView.setVisibility(View.GONE);
		feed.hideFooter();
		feed.loadingMoreItemsView.setVisibility(View.VISIBLE);
	}

	protected ListResponse<Item> fetchPage(Integer... params) {
		ListResponse<Item> items = null;
		try {

			requestedPage = params[0];
			Log.d("QAFeedFragment", "Getting items");
			items = feed.loadByPage(requestedPage);

		} catch (ApiException e) {
			Log.e("QAFeedFragment", "Failed to search", e);
		} catch (Exception e) {
			Log.e("QAFeedFragment", "Failed to search", e);
		}
		// Any failure is logged and yields null, which showPage treats like an empty page.
		return items;
	}

	protected void showPage(ListResponse<Item> result) {

		feed.hideFooter();

		if (result != null) {
			// Page 2 onward appends to the list. Page 1 or lower replaces it, for example on a
			// refresh.
			if (requestedPage > 1) {
				feed.adapter.appendItems(result);
			} else {
				feed.adapter.setItems(result);
			}
			feed.items = feed.adapter.getListResponse();
			feed.adapter.notifyDataSetChanged();
		}

		// An empty or failed page shows the all-loaded state. Otherwise a positive total count
		// offers the load-more view, and a zero total shows all-loaded.
		if (result == null || result.getData().size() == 0) {
			feed.showAllItemsLoaded();
		} else if (result.getMeta().getTotalCount() > 0) {
			feed.loadMoreItemsView.setVisibility(View.VISIBLE);
		} else {
			feed.allItemsLoadedView.setVisibility(View.VISIBLE);
		}
		feed.setLoading(false);
	}

}
