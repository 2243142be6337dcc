/*
 * Opens the ask-question screen from the action bar's add item. It starts AskQuestionActivity for
 * a result with request code 0 and an empty user alias, so the recipients field starts blank.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.AskQuestionActivity;

/**
 * Listener to respond to user hitting Add question in the action bar.
 */
class QAFeedAddListener implements MenuItem.OnMenuItemClickListener {
	final QuestionQueueFragment feed;

	QAFeedAddListener(QuestionQueueFragment feed) {
		this.feed = feed;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Log.d("QAFeedFragment", "add new questions");

		Intent intent = new Intent(feed.getActivity(),
				AskQuestionActivity.class);
		Log.d("QAFeedFragment", "add new questions 2");

		intent.putExtra("com.dranodex.gifboom.user.alias", "");
		feed.getActivity().startActivityForResult(intent, 0);
		Log.d("QAFeedFragment", "add new questions 3");
		// Returning false leaves the click unconsumed, so the menu's usual dispatch can still see
		// it.
		return false;
	}

}
