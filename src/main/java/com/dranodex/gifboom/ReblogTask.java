/*
 * Reposts an item through ApiClient.retweetItem with params[0] and params[1] as the body text,
 * then shows the outcome in ItemReblogActivity. While the request runs, the reblog button is
 * disabled and shows a busy label; afterwards it is restored. On success the activity finishes
 * with RESULT_OK and a success toast. A null response, which every caught exception leaves behind,
 * shows a generic error toast.
 */
package com.dranodex.gifboom;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.StatusResponse;
import com.dranodex.gifboom.util.AppConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

class ReblogTask extends AsyncTask<String, Void, StatusResponse> {

    final ItemReblogActivity activity;
    ReblogTask(ItemReblogActivity activity) {
        super();
        this.activity = activity;
    }

    protected StatusResponse reblogItem(String... params) {
        StatusResponse response = null;
        // Encoding, I/O and API exceptions are only logged, and only when warnings are on, and
        // each leaves response null. Other exceptions are not caught here.
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("body", params[1]);
            response = ApiClient.retweetItem(params[0], map);
        } catch (final UnsupportedEncodingException e) {
            if (AppConfig.warnEnabled) {
                Log.e("ItemReblogActivity", "Failed to download: ", e);
            }
        } catch (final IOException e) {
            if (AppConfig.warnEnabled) {
                Log.e("ItemReblogActivity", "Failed to download: ", e);
            }
        } catch (final ApiException e) {
            if (AppConfig.warnEnabled) {
                Log.e("ItemReblogActivity", "Failed to download: ", e);
            }
        }
        return response;
    }

    protected void onReblogFinished(StatusResponse response) {
        activity.reblogButton.setEnabled(true);
        activity.reblogButton.setText(R.string.reboom);
        if (response != null) {
            // setResult comes before finish so the caller receives RESULT_OK. The item is then
            // marked changed, and the screen leaves with the pull_down_bottom animation.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.item.notifyChanged(activity, true);
            activity.overridePendingTransition(0, R.anim.pull_down_bottom);
            Toast.makeText(activity, R.string.reboom_success, Toast.LENGTH_SHORT).show();
            new com.b.a.a_2(App.getAppContext()).c(false);
        } else {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        activity.reblogButton.setEnabled(false);
        activity.reblogButton.setText(R.string.rebooming);
    }

    @Override
    protected StatusResponse doInBackground(String... params) {
        return  reblogItem(params);
    }

    @Override
    protected void onPostExecute(StatusResponse response) {
        onReblogFinished(response);
    }
}
