/*
 * Turns a submit click into a background question post. It reads the recipients field, the
 * question body and the anonymous checkbox from the fragment and passes them to a new
 * AskQuestionTask in that order.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.dranodex.gifboom.util.Utils;

/**
 * Listens for clicks on submit button.
 */
class AskQuestionClickListener implements View.OnClickListener {
	final AskQuestionFragment fragment;

	AskQuestionClickListener(AskQuestionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Utils.logFlurryEvent("Ask_Question");
		String bodyStr = fragment.bodyInput.getText().toString();
		String usersStr = fragment.usersInput.getText().toString();
		// The flag is sent as the string "0" or "1" because the task takes only String parameters.
		String anonymousFlag = "0";
		if (fragment.anonymousCheckBox.isChecked()) {
			anonymousFlag = "1";
		}

		// executeOnExecutor exists only from Honeycomb, so older devices use execute. Newer ones
		// name the thread pool so the post doesn't wait on the default serial executor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new AskQuestionTask(fragment).execute(usersStr, bodyStr,
					anonymousFlag);
		} else {
			new AskQuestionTask(fragment).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, usersStr, bodyStr,
					anonymousFlag);
		}
	}

}
