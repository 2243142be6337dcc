/*
 * Opens the feed's message-client chooser when the request button is clicked.
 */
package com.dranodex.gifboom.fragments;

import android.view.View;

/*
 * Listen to request button click
 */
class QAFeedRequestListener implements View.OnClickListener {
	
	final QuestionQueueFragment feed;

	QAFeedRequestListener(QuestionQueueFragment feed) {
		this.feed = feed;
	}

	@Override
	public void onClick(View view) {
		feed.showClientChooser();
	}

}
