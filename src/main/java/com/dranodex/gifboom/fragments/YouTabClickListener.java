/*
 * Makes the own-activity feed current when its tab is clicked. The unforced refresh shows that
 * feed and loads it only if it has not loaded yet.
 */
package com.dranodex.gifboom.fragments;

import android.view.View;

final class YouTabClickListener implements android.view.View.OnClickListener {
    final NewsFragment newsFragment;

    YouTabClickListener(NewsFragment newsFragment) {
        this.newsFragment = newsFragment;
    }

    public void onClick(View v) {
        newsFragment.currentWebView = newsFragment.youWebView;
        newsFragment.refreshFeed(false);
    }
}
