/*
 * Reports a user to the server in the background for UserDetailActivity, with no progress dialog.
 * reportUser sends values[0] and values[1] through ApiClient.reportUser and returns null on any
 * exception. showReportResult then shows the reported toast.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.StatusResponse;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

class ReportUserTask extends AsyncTask<String, Void, StatusResponse> {
	final UserDetailActivity activity;

	ReportUserTask(UserDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Needs two arguments; a shorter array throws inside the try and, like any other failure,
	 * gives null.
	 */
	protected StatusResponse reportUser(String... values) {
		StatusResponse result = null;
		
		try {
			Utils.logFlurryEvent("UserDetail_ReportUser");
			result = ApiClient.reportUser(values[0], values[1]);
		} catch (Exception e) {
			if (AppConfig.warnEnabled) {
				Log.e("UserDetailActivity", "Failed to follow: ", e);
			}
		}
		
		return result;
	}

	protected void showReportResult(StatusResponse result) {
		Toast.makeText(activity, R.string.user_reported, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected StatusResponse doInBackground(String... values) {
		return reportUser(values);
	}

	@Override
	protected void onPostExecute(StatusResponse result) {
		showReportResult(result);
	}

	@Override
	protected void onPreExecute() {}
}
