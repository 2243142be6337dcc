/*
 * Runs one feed load for PopularFragment off the main thread, reading and writing the fragment's
 * package-visible fields. onPreExecute records the fragment's current category and raises the
 * refreshing flag. doInBackground calls fetchItems and turns each caught exception into a logged
 * null result. onPostExecute publishes a non-empty result to photoAdapter, lowers the flag, and
 * loads again if the category changed meanwhile.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Category;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

class PopularLoadTask extends AsyncTask<Integer, Integer, List<Item>> {

    final PopularFragment fragment;
    /** The category picked when this load started. */
    Category category;

    PopularLoadTask(PopularFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    protected void onPreExecute() {
        // Captured on the main thread before the fetch; onPostExecute compares it by reference, so
        // a different object there means another category was picked during this load.
        category = fragment.category;
        fragment.setRefreshing(true);
    }

    @Override
    protected List<Item> doInBackground(Integer... params) {
        // Stays null on any caught failure; each failure is logged only when AppConfig.warnEnabled
        // is set.
        List<Item> items = null;
        try {
            items = fragment.fetchItems();
        } catch (UnsupportedEncodingException e) {
            if (AppConfig.warnEnabled) {
                Log.e("PopularFragment", "Failed to download: ", e);
            }
        } catch (IOException e) {
            if (AppConfig.warnEnabled) {
                Log.e("PopularFragment", "Failed to download: ", e);
            }
        } catch (ApiException e) {
            if (AppConfig.warnEnabled) {
                Log.e("PopularFragment", "Failed to download: ", e);
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<Item> items) {

        // A null or empty result leaves the previous items on screen. The refresh state is cleared
        // in either case, and a category picked during this load is loaded now.
        if (items != null && items.size() > 0) {
            fragment.photoAdapter.setItems(items);
            fragment.photoAdapter.notifyDataSetChanged();
        }
        fragment.setRefreshing(false);
        if (category != fragment.category) {
            fragment.loadPhotos();
        }
    }
}
