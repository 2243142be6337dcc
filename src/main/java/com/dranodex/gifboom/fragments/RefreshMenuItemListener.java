/*
 * Forces the current news feed to reload when the refresh action is tapped. Returning false leaves
 * the click unconsumed.
 */
package com.dranodex.gifboom.fragments;

import com.actionbarsherlock.view.MenuItem;

final class RefreshMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final NewsFragment newsFragment;

    RefreshMenuItemListener(NewsFragment newsFragment) {
        this.newsFragment = newsFragment;
    }

    public boolean onMenuItemClick(MenuItem item) {
        newsFragment.refreshFeed(true);
        return false;
    }
}
