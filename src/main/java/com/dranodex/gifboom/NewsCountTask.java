/*
 * Fetches how much new activity there is since the time stored in AppPrefs and passes that number
 * to GifBoomActivity's news bubble. The background step turns a null answer or any exception into
 * 0, so the bubble always gets a number. params are not read.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.AppPrefs;

class NewsCountTask extends AsyncTask<String, Void, Integer> {

    final GifBoomActivity activity;

    NewsCountTask(final GifBoomActivity activity) {
        super();
        this.activity = activity;
    }

    protected Integer fetchNewsCount(String... params) {
        Integer count = 0;
        try {
            count = ApiClient.getNewActivityCount(AppPrefs.getNewsSince());
            if (count == null) {
                count = 0;
            }
        } catch (final Exception e) {
            if (AppConfig.warnEnabled) {
                Log.e("GifBoomActivity", "Failed to get news", e);
            }
            count = 0;
        }
        return count;
    }

    protected void updateNewsCount(final Integer count) {
        activity.setNewsBubbleCount(count);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return fetchNewsCount(params);
    }

    @Override
    protected void onPostExecute(Integer count) {
        updateNewsCount(count);
    }
}
