/*
 * Flags an item through the API on a background thread, using the item id from the first execute
 * parameter and a null map. The confirmation toast is shown in onPreExecute, before the request
 * starts, so the user sees it whatever the outcome. A failed request is only logged, and the null
 * response is passed on by onPostExecute.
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

class ItemDetailFlagTask extends AsyncTask {
    final ItemDetailFragment fragment;

    ItemDetailFlagTask(ItemDetailFragment itemDetailFragment) {
        super();
        fragment = itemDetailFragment;
    }

    @Override
	protected Object doInBackground(Object... params) {
		return flagItem((String) params[0]);
	}
    
    protected StatusResponse flagItem(String... params) {
        StatusResponse response = null;
        try {
            response = ApiClient.flagItem(params[0], (Map) null);
        }
        catch (Exception exception) {
            if (AppConfig.warnEnabled)
                Log.e("ItemFragment", "Failed to download: ", exception);
        }
        return response;
    }

    @Override
	protected void onPostExecute(Object result) {
		onItemFlagged((StatusResponse) result);
	}
    
    protected void onItemFlagged(StatusResponse response) {
    }

    @Override
	protected void onPreExecute() {
		Toast.makeText(fragment.getActivity(), R.string.item_flagged, Toast.LENGTH_SHORT).show();
	}
}
