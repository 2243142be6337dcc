/*
 * Deletes an item on a background thread, then reports the result on the UI thread through the
 * owning ItemDetailFragment, whose activity and item it reads. execute must be given the item id
 * as its first parameter. doInBackground passes that id to deleteItem, and onPostExecute hands the
 * response to onItemDeleted.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.StatusResponse;
import com.dranodex.gifboom.util.AppConfig;

class ItemDetailDeleteTask extends AsyncTask {
    final ItemDetailFragment fragment;

    ItemDetailDeleteTask(ItemDetailFragment itemDetailFragment) {
        super();
        fragment = itemDetailFragment;
    }

    /**
     * Any exception from the API call is logged when warnings are enabled and becomes a null
     * result, which onItemDeleted treats as a failed delete.
     */
    protected StatusResponse deleteItem(String... params) {
        StatusResponse response;
        try {
            response = ApiClient.deleteItem(params[0]);
        }
        catch (Exception exception) {
            if (AppConfig.warnEnabled)
                Log.e("ItemFragment", "Failed to download: ", exception);
            response = null;
        }
        return response;
    }

    protected void onItemDeleted(StatusResponse response) {
        if (response != null) {
            // On success the reload broadcast is sent before finish closes the detail screen, and
            // the failure branch leaves the screen open.
            Toast.makeText(fragment.activity, R.string.item_deleted, Toast.LENGTH_SHORT).show();
            
            fragment.item.setPinned(true);
            fragment.item.sendReloadBroadcast(fragment.activity, true);
            fragment.activity.finish();
        } else {
            Toast.makeText(fragment.activity, R.string.error_failed_to_delete_item, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
	protected Object doInBackground(Object... params) {
		return deleteItem((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onItemDeleted((StatusResponse) result);
	}

	@Override
	protected void onPreExecute() {
	}
}
