package com.dranodex.gifboom.fragments;

import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.util.Utils;

/**
 * Listener to respond to user hitting Refresh in the action bar.
 * 
 */
class QAFeedRefreshListener implements MenuItem.OnMenuItemClickListener {
	final QuestionQueueFragment feed;

	QAFeedRefreshListener(QuestionQueueFragment feed) {
		this.feed = feed;
	}

	/**
	 * Returning false leaves the click unconsumed, so other menu handlers still receive it.
	 */
	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		Utils.logFlurryEvent("QAFeed_MenuRefreshClicked");
		feed.refresh();
		return false;
	}
}
