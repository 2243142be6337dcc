/*
 * Deletes one item on the server in the background and reports the outcome on the UI thread. The
 * item id arrives as the first execute parameter. A null StatusResponse from deleteItem is the
 * only failure signal that handleDeleteResult checks.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.StatusResponse;
import com.dranodex.gifboom.util.AppConfig;

class DeleteItemTask extends AsyncTask<String, Object, StatusResponse> {

	final ItemFragment itemFragment;

	DeleteItemTask(ItemFragment itemFragment) {
		this.itemFragment = itemFragment;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected StatusResponse doInBackground(String... params) {
		return deleteItem(params);
	}

	protected StatusResponse deleteItem(String... params) {
		// This method must not be called on the UI thread
		StatusResponse response = null;
		// Any exception, including a missing parameter, becomes a null result. It is logged only
		// when warnings are enabled.
		try {
			response = ApiClient.deleteItem(params[0]);
		} catch (Exception e) {
			if (AppConfig.warnEnabled) {
				Log.e("ItemFragment", "Failed to download: ", e);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(StatusResponse result) {
		handleDeleteResult(result);
	}

	protected void handleDeleteResult(StatusResponse result) {
		if (result != null) {
			Toast.makeText(itemFragment.activity, R.string.item_deleted,
					Toast.LENGTH_SHORT).show();

			// On success the item is updated and the reload broadcast goes out before the activity
			// finishes. On failure the screen stays open and shows an error toast.
			itemFragment.item.setPinned(true);
			itemFragment.item.sendReloadBroadcast(itemFragment.activity, true);
			itemFragment.activity.finish();
		} else {
			Toast.makeText(itemFragment.activity,
					R.string.error_failed_to_delete_item, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
