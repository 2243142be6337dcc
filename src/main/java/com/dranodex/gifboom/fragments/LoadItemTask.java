/*
 * Fetches an item by id in the background and binds it to ItemFragment on the UI thread. A
 * full-screen progress dialog covers only the first load, while the fragment has no item yet.
 * Later loads refresh the existing item in place. A null item from fetchItem means failure and
 * ends in an error toast.
 */
package com.dranodex.gifboom.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * AsyncTask to download an item and bind it to the fragment
 * 
 */
class LoadItemTask extends AsyncTask<String, Object, Item> {

	final ItemFragment itemFragment;

	LoadItemTask(ItemFragment itemFragment) {
		this.itemFragment = itemFragment;
	}

	@Override
	protected void onPreExecute() {

		// A finishing activity gets no dialog. The dialog is stored on the fragment so
		// onItemFetched can dismiss it.
		if (itemFragment.item == null && !itemFragment.activity.isFinishing()) {
			itemFragment.dialog = new Dialog(itemFragment.activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			itemFragment.dialog.setContentView(R.layout.progress_dialog);
			itemFragment.dialog.show();

		}
	}

	@Override
	protected Item doInBackground(String... params) {
		return fetchItem(params);
	}

	protected Item fetchItem(String... params) {
		Item item = null;
		// Only the three checked exceptions are caught and turned into null. Runtime exceptions
		// are not caught here.
		try {
			item = ApiClient.getItem(params[0]);
		} catch (UnsupportedEncodingException e) {
			if (AppConfig.warnEnabled) {
				Log.e("ItemFragment", "Failed to download: ", e);
			}
		} catch (IOException e) {
			if (AppConfig.warnEnabled) {
				Log.e("ItemFragment", "Failed to download: ", e);
			}
		} catch (ApiException e) {
			if (AppConfig.warnEnabled) {
				Log.e("ItemFragment", "Failed to download: ", e);
			}
		}
		return item;
	}

	@Override
	protected void onPostExecute(Item item) {
		onItemFetched(item);
	}

	protected void onItemFetched(Item item) {
		if (!itemFragment.activity.isFinishing() && itemFragment.dialog != null) {
			itemFragment.dialog.dismiss();
		}
		// A fragment that is no longer attached gets nothing bound and no toast.
		if (itemFragment.isAdded()) {
			if (item != null) {
				item.setHidden(true);

				if (itemFragment.item == null) {
					itemFragment.item = item;
				} else {
					// Copying into the existing instance means every holder of itemFragment.item
					// sees the updated data.
					itemFragment.item.copyFrom(item);
				}
				itemFragment.bindItem(itemFragment.item);

				// The gif view gets the item only once, on the first successful load.
				if (itemFragment.gifView.getItem() == null) {
					itemFragment.gifView.setItem(itemFragment.item);
				}
			} else {
				Toast.makeText(itemFragment.activity, R.string.generic_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
