/*
 * Unlikes an item in the background after onPreExecute has already switched the fragment's like
 * state off. On success it sends the reload broadcast from the background thread, and on failure
 * it only logs.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.AppConfig;

class ItemDetailUnlikeTask extends AsyncTask {
    final ItemDetailFragment fragment;

    ItemDetailUnlikeTask(ItemDetailFragment itemDetailFragment) {
        super();
        fragment = itemDetailFragment;
    }

    protected Item unlikeItem(String... params) {
        try {
            ApiClient.unlikeItem(params[0]);
            fragment.item.sendReloadBroadcast(fragment.activity, true);
        }
        catch (Exception exception) {
            if (AppConfig.warnEnabled)
                Log.e("ItemFragment", "Failed to download: ", exception);
        }
        // fragment.item is returned whether or not the API call succeeded.
        return fragment.item;
    }

    @Override
	protected Object doInBackground(Object... params) {
		return unlikeItem((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onItemUnliked((Item) result);
	}

	protected void onItemUnliked(Item item) {
    }

	@Override
	protected void onPreExecute() {
        fragment.updateLikeState(false);
    }
}
