/*
 * Flags one item on the server in the background, taking the item id as the first execute
 * parameter. The confirmation toast appears before the request starts. The result goes to
 * onItemFlagged, which does nothing here.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.StatusResponse;
import com.dranodex.gifboom.util.AppConfig;

import java.util.Map;

class FlagItemTask extends AsyncTask<String, Object, StatusResponse> {

	final ItemFragment itemFragment;

	FlagItemTask(ItemFragment itemFragment) {
		this.itemFragment = itemFragment;
	}

	@Override
	protected void onPreExecute() {
		// The toast is shown before the request runs, so the user sees it whether or not flagging
		// succeeds.
		Toast.makeText(itemFragment.getActivity(),
				R.string.item_flagged, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected StatusResponse doInBackground(String... params) {
		return flagItem(params);
	}

	protected StatusResponse flagItem(String... params) {
		// This method must not be called on the UI thread
		StatusResponse response = null;
		try {
			// The cast fixes the static type of the null argument as Map.
			response = ApiClient.flagItem(params[0], (Map) null);
		} catch (Exception e) {
			if (AppConfig.warnEnabled) {
				Log.e("ItemFragment", "Failed to download: ", e);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(StatusResponse result) {
		onItemFlagged(result);
	}

	/**
	 * Receives null when the request threw. Override it to react to the outcome.
	 */
	protected void onItemFlagged(StatusResponse status) {
	}
}
