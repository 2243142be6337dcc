/*
 * Sends an answer in the background and reports the outcome on the fragment's screen. onPreExecute
 * shows a full-screen progress dialog and doInBackground posts the question id and body through
 * ApiClient.configureItem. onPostExecute then dismisses the dialog and either finishes the
 * activity or shows an error dialog. Any exception from the call is caught and turned into a null
 * result, which counts as a failure.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.IntentUtils;

import java.util.HashMap;
import java.util.Map;

class AnswerQuestionTask extends AsyncTask {
	private Dialog progressDialog;
	
	final AnswerQuestionFragment fragment;

    AnswerQuestionTask(AnswerQuestionFragment answerQuestionFragment) {
        super();
        fragment = answerQuestionFragment;
    }

    /**
     * args[0] is the question id and args[1] the answer text, in the order the fragment builds
     * them; the item being configured is taken from the fragment's itemId.
     */
    protected Item answerQuestion(String... args) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("item[question_id]", args[0]);
        params.put("item[body]", args[1]);
        Item item = null;
        try {
            item = ApiClient.configureItem(fragment.itemId, params);
        }
        catch (Exception exception) {
            if (AppConfig.warnEnabled)
                Log.e("QuestionInputFragment", "Failed to answer question", exception);
        }
        return item;
    }

    protected void onAnswered(Item item) {
    	Activity activity = fragment.getActivity();
		// Success needs both a returned item and a user on it, so the null left by a caught
		// exception is reported as a failure.
		boolean success = item != null && item.getUser() != null;
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			Log.e("QuestionInputFragment", "Failed to close the activity", e);
		}
		// Once the user has left the screen there is nothing to finish or to show the error on.
		if (activity == null) {
			return;
		}
		if (success) {
			activity.finish();
		} else {
			IntentUtils.showDialog(activity, R.string.error, "Answer question failed.");
		}
    }

    @Override
	protected Object doInBackground(Object... params) {
    	// The cast holds because the fragment passes a String[] as the whole varargs array.
    	return answerQuestion((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onAnswered((Item) result);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created on the UI thread before the background work starts, so onAnswered
		// has one to dismiss.
		progressDialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(R.layout.progress_dialog);
		progressDialog.show();
	}
}
