/*
 * Posts a question off the UI thread and reports the outcome. onPreExecute shows a translucent
 * progress dialog, and doInBackground sends the three string parameters through
 * ApiClient.bulkCreateQuestions. onPostExecute dismisses the dialog, then either finishes the
 * hosting activity or shows an error dialog. The progressDialog field links the pre and post
 * steps, so both must run on the same task instance.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.StatusResponse;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.IntentUtils;

import java.util.HashMap;

/**
 * Posts a question and displays the result
 * 
 */
class AskQuestionTask extends AsyncTask<String, Void, StatusResponse> {
	private Dialog progressDialog;
	final AskQuestionFragment fragment;

	AskQuestionTask(AskQuestionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected StatusResponse doInBackground(String... params) {
		return sendQuestion(params);
	}

	@Override
	protected void onPostExecute(StatusResponse result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new Dialog(fragment.getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(R.layout.progress_dialog);
		progressDialog.show();
	}

	/**
	 * Parameters must arrive as users, body and anonymous flag, the order the click listener uses.
	 * Any exception is logged and becomes a null result.
	 */
	protected StatusResponse sendQuestion(String... params) {

		HashMap<String, String> question = new HashMap<String, String>();
		question.put("users", params[0]);
		question.put("body", params[1]);
		question.put("anonymous", params[2]);

		StatusResponse result = null;
		try {
			result = ApiClient.bulkCreateQuestions(question);
		} catch (Exception e) {
			if (AppConfig.warnEnabled)
				Log.e("QuestionInputFragment", "Failed to ask question", e);
		}

		return result;
	}

	protected void showResult(StatusResponse result) {
		Activity activity = fragment.getActivity();
		// A response counts as success only if it is non-null and its status is "ok" in any case.
		// For example "OK" passes, while "error" or a null response fails.
		boolean success = result != null
				&& "ok".equalsIgnoreCase(result.getStatus());

		// Dismiss is wrapped so that a failure here doesn't stop the result handling below.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			Log.e("QuestionInputFragment", "Failed to close the activity", e);
		}

		if (success == true) {
			activity.finish();
		} else {
			// Uses the server's message when there is one. A null response, or one without a
			// message, falls back to the fixed text.
			IntentUtils
					.showDialog(
							activity,
							R.string.error,
							result == null || result.getMessage() == null ? "Ask question failed, please try again later."
									: result.getMessage());
		}
	}
}
