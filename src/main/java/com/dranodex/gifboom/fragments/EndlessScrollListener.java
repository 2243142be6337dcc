/*
 * Loads further conversation pages as the list nears its end, sharing page and itemCount with
 * ConversationListFragment.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.widget.AbsListView;

public class EndlessScrollListener implements AbsListView.OnScrollListener {

    final ConversationListFragment fragment;
    private int visibleThreshold;
    /**
     * Set while a page request is out; cleared once the list grows past the fragment's recorded
     * count.
     */
    private boolean loading;

    public EndlessScrollListener(ConversationListFragment fragment) {
        this.fragment = fragment;
        this.visibleThreshold = 5;
        this.loading = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading) {
            // Growth means the requested page arrived: with itemCount 0 and 20 rows, itemCount
            // becomes 20 and page becomes 1.
            if (totalItemCount > fragment.itemCount) {
                loading = false;
                fragment.itemCount = totalItemCount;
                fragment.page++;
            }
        }
        // Fires within 5 rows of the end: with 20 rows, 10 visible and the first at 8, 10 <= 13,
        // so page 2 is loaded.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // near the end of the list: load the next page
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                new LoadConversationsTask(fragment).execute(new Integer[]{fragment.page + 1});
            } else {
                new LoadConversationsTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{fragment.page + 1});
            }
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
