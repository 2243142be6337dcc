/*
 * Reports a user from a UserDetailFragment. reportUser calls the API on a background thread, and
 * onReported shows one toast on the UI thread: user_reported when a response came back,
 * generic_error when it is null. onPreExecute does nothing, so no progress is shown while the
 * report runs.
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

/**
 * Reports a user in the background. params[0] and params[1] go straight to ApiClient.reportUser,
 * so execute must be given at least two strings.
 */
class UserDetailReportTask extends AsyncTask<String, Void, StatusResponse> {

    final UserDetailFragment fragment;

    UserDetailReportTask(UserDetailFragment f) {
        fragment = f;
    }

    protected StatusResponse reportUser(String... params) {

        StatusResponse response = null;

        try {

            // The analytics event is logged before the call, whether or not the report succeeds.
            Utils.logFlurryEvent("UserDetail_ReportUser");
            // Any exception leaves response null, which onReported turns into a generic error
            // toast.
            response = ApiClient.reportUser(params[0],params[1]);

        } catch (Exception e) {
            if (AppConfig.warnEnabled) Log.e("UserFeedFragment", "Failed to follow: ", e);
        }

        return response;

    }


    protected void onReported( StatusResponse response )
    {
        // Only whether a response exists is checked; its contents do not change the message.
        Toast.makeText(fragment.activity,response != null ? R.string.user_reported : R.string.generic_error,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected StatusResponse doInBackground(String... params) {
        return reportUser(params);
    }

    @Override
    protected void onPostExecute(StatusResponse response) {
        onReported(response);
    }
}
