package com.dranodex.gifboom.fragments;

import android.content.DialogInterface;

/**
 * Listens to events in the message client chooser dialog.
 * 
 */
class QAFeedShareDialogListener implements DialogInterface.OnClickListener {

	final QuestionQueueFragment feed;

	QAFeedShareDialogListener(QuestionQueueFragment feed) {
		this.feed = feed;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// which is the index in showClientChooser's item array: 0 is Email, 1 is SMS. Any other
		// value does nothing.
		switch (which) {
		// Email
		case 0:
			feed.shareByEmail();
			break;
		// SMS
		case 1:
			feed.shareBySms();
		}
	}
}
