/*
 * Fetches an item by id in the background and merges it into ItemDetailFragment, which owns the
 * progress dialog and the item this task reads and writes. onPreExecute shows the dialog only on a
 * first load, when the fragment has no item yet. onItemLoaded dismisses the dialog, and only if
 * the fragment is still attached does it store the item and rebuild the buttons.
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

class ItemDetailLoadTask extends AsyncTask {
    final ItemDetailFragment fragment;

    ItemDetailLoadTask(ItemDetailFragment itemDetailFragment) {
        super();
        fragment = itemDetailFragment;
    }

    /**
     * The three checked failures are handled alike: each is logged when warnings are enabled, and
     * item stays null.
     */
    protected Item loadItem(String... params) {
        Item item = null;
        try {
            item = ApiClient.getItem(params[0]);
        }
        catch (UnsupportedEncodingException e) {
            if (AppConfig.warnEnabled)
                Log.e("ItemFragment", "Failed to download: ", e);
        }
        catch (IOException e) {
            if (AppConfig.warnEnabled)
                Log.e("ItemFragment", "Failed to download: ", e);
        }
        catch (ApiException exception) {
            if (AppConfig.warnEnabled)
                Log.e("ItemFragment", "Failed to download: ", exception);
        }
        return item;
    }

    protected void onItemLoaded(Item item) {
        // The dismiss runs before the isAdded check, so the dialog is closed even after the
        // fragment has been detached, unless the activity is finishing.
        if (!fragment.activity.isFinishing() && fragment.dialog != null)
            fragment.dialog.dismiss();
        if (fragment.isAdded()) {
            if (item != null) {
                item.setHidden(true);
                // When the fragment already holds an item, that same object is kept and copyFrom
                // is called on it, so existing references to fragment.item still point at the
                // displayed item.
                if (fragment.item == null)
                    fragment.item = item;
                else
                    fragment.item.copyFrom(item);
                fragment.setupButtons(fragment.item);
            } else {
                Toast.makeText(fragment.activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
	protected Object doInBackground(Object... params) {
		return loadItem((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onItemLoaded((Item) result);
	}

	@Override
	protected void onPreExecute() {
		if (fragment.item == null && !fragment.activity.isFinishing()) {
			fragment.dialog = new Dialog(fragment.activity, android.R.style.Theme_Translucent_NoTitleBar);
			fragment.dialog.setContentView(R.layout.progress_dialog);
			fragment.dialog.show();
        }
	}
}
