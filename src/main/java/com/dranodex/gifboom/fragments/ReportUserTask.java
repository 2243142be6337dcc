/*
 * Reports a user to the server in the background and shows the outcome in a short toast. The first
 * parameter is the user id and the second is the reason text passed to the API.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.StatusResponse;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

class ReportUserTask extends AsyncTask<String, Void, StatusResponse> {
	final MessagesFragment fragment;

	ReportUserTask(MessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected StatusResponse doInBackground(String... params) {

		return reportUser(params);
	}

	protected StatusResponse reportUser(String... params) {
		StatusResponse result = null;
		try {
			// make the API call
			Utils.logFlurryEvent("UserDetail_ReportUser");
			// Any exception, including too few parameters, leaves the result null, and onReported
			// shows that as a generic error.
			result = ApiClient.reportUser(params[0], params[1]);

		}
		catch (Exception e) {
			// swallow the error
			if (AppConfig.warnEnabled)
				Log.e("MessageListFragment", "Failed to follow: ", e);
		}
		return result;
	}

	@Override 
	protected void onPostExecute(StatusResponse result) {
		onReported(result);
	}

	protected void onReported(StatusResponse result) {
		// A null result means the report failed. Nothing is shown once the user has left the
		// screen.
		if (fragment.getActivity() != null)
			Toast.makeText(fragment.getActivity(), result != null ? R.string.user_reported : R.string.generic_error, Toast.LENGTH_SHORT).show();

	}
}
