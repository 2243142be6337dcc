/*
 * Removes the current user's like from one item in the background, taking the item id as the first
 * execute parameter. The fragment's like state is set to false before the request starts.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.AppConfig;

class UnlikeItemTask extends AsyncTask<String, Object, Item> {

	final ItemFragment itemFragment;

	UnlikeItemTask(ItemFragment itemFragment) {
		this.itemFragment = itemFragment;
	}

	@Override
	protected void onPreExecute() {
		ItemFragment.setLikeUpdating(itemFragment, false);
	}

	@Override
	protected Item doInBackground(String... params) {
		return unlikeItem(params);
	}

	protected Item unlikeItem(String... params) {
		// This method must not be called on the UI thread
		try {
			ApiClient.unlikeItem(params[0]);
			// The reload broadcast is sent only when unlikeItem did not throw.
			itemFragment.item.sendReloadBroadcast(itemFragment.activity, true);
		} catch (Exception e) {
			if (AppConfig.warnEnabled) {
				Log.e("ItemFragment", "Failed to download: ", e);
			}
		}
		// The fragment's item is returned whether or not the request failed, so the result never
		// signals an error.
		return itemFragment.item;
	}

	@Override
	protected void onPostExecute(Item result) {
		onUnlikeFinished(result);
	}

	/**
	 * A hook for subclasses, which does nothing here.
	 */
	protected void onUnlikeFinished(Item item) {
	}

}
