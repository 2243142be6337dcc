/*
 * Makes the following feed current when its tab is clicked. The unforced refresh shows that feed
 * and loads it only if it has not loaded yet.
 */
package com.dranodex.gifboom.fragments;

import android.view.View;

final class FollowingTabClickListener implements android.view.View.OnClickListener {
    final NewsFragment newsFragment;

    FollowingTabClickListener(NewsFragment newsFragment) {
        this.newsFragment = newsFragment;
    }

    public void onClick(View v) {
        newsFragment.currentWebView = newsFragment.followingWebView;
        newsFragment.refreshFeed(false);
    }
}
