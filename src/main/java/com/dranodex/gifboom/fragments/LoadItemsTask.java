/*
 * Loads one page of feed items for a BaseFeedFragment off the main thread, then updates the
 * fragment's adapter and footer with the result. A call with a date appends older items; a call
 * with no date replaces the list. Failures are logged and become a null result, which leaves the
 * list unchanged and shows the all-loaded footer.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Date;

class LoadItemsTask extends AsyncTask<Date, Void, ListResponse<Item>> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible there. Null marks a full reload.
     */
    private Date date;

    final BaseFeedFragment fragment;

    LoadItemsTask(BaseFeedFragment f) {
        fragment = f;
    }

    protected ListResponse<Item> fetchItems(Date ... dates) {

        ListResponse<Item> itemResponse = null;

        try {

            // Only the first date is used.
            if ( (dates != null) && ( dates.length > 0) )
                date = DateParser.shift(dates[0],-1);
            else
                date = null;

            Log.d("BaseFeedFragment", "Getting items");
            itemResponse = fragment.loadItems(date);


        } catch (ApiException e) {
            Log.e("BaseFeedFragment", "Failed to search", e);
        } catch (Exception e) {
            Log.e("BaseFeedFragment", "Failed to search", e);
        }

        return itemResponse;
    }


    protected void onItemsLoaded( ListResponse<Item> itemsResponse ) {

        // Clears the loading row so that only one footer state shows afterward.
        fragment.hideFooter();

        if (itemsResponse != null) {

            if ( date != null )
                fragment.adapter.appendItems(itemsResponse);
            else
                fragment.adapter.setItems(itemsResponse);

            // Keeps the fragment's paging cursor on the merged list held by the adapter.
            fragment.items = fragment.adapter.getItems();
            fragment.adapter.notifyDataSetChanged();
        }

        // A non-empty page with nextPage above 0 offers more. A non-empty page with nextPage 0 or
        // less shows all loaded. A null or empty page also shows all loaded.
        if ((itemsResponse != null) && (itemsResponse.getData().size() != 0))
        {

            if ( itemsResponse.getMeta().getNextPage() > 0 ) {
                fragment.loadMoreItemsView.setVisibility(View.VISIBLE);
            }
            else {
                fragment.allItemsLoadedView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            fragment.showAllItemsLoaded();
        }

        fragment.setLoading(false);

    }

    @Override
    protected void onPreExecute() {

        fragment.setLoading(true);

        fragment.noItemsView.setVisibility(View.GONE);

        fragment.hideFooter();
        fragment.loadingMoreItemsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected ListResponse<Item> doInBackground(Date... params) {
        return fetchItems(params);
    }

    @Override
    protected void onPostExecute(ListResponse<Item> itemsResponse) {
        onItemsLoaded(itemsResponse);
    }
}
