/*
 * Handles a push message for GCMIntentService. In the background it fetches the current user's
 * messages newer than the last saved fetch time and stores each one through DatabaseHelper. On the
 * main thread it posts a notification built from the push extras. fetchMessages stores the
 * incoming Bundle in the extras field, which showNotification reads later, so the two must run in
 * that order on the same task. A failed fetch leaves a null result, but the notification step
 * still runs.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.Utils;

import java.io.IOException;
import java.util.Date;

public class GcmMessageTask extends AsyncTask<Bundle, Void, ListResponse<Message>> {

    final GCMIntentService service;

    protected GcmMessageTask(final GCMIntentService service) {
        super();
        this.service = service;
    }

    private Bundle extras;

    protected ListResponse<Message> fetchMessages(Bundle... params) {
        extras = params[0];
        ListResponse<Message> msgs = null;
        try {
            // The last fetch time is kept per user under a key such as lastMessage_42. A missing
            // key gives 0, so the first fetch asks for messages since the epoch.
            final String key = "lastMessage_" + User.getCurrentUser().getId();
            long lastTime = App.getPrefs().getLong(key, 0L);
            msgs = ApiClient.getMessages(User.getCurrentUser().getId(), null, 1,
                    new Date(lastTime));
            // The stored time is moved to now only after getMessages returns. If the request
            // throws, this line is skipped and the next push asks again from the old time.
            App.getPrefs().edit().putLong(key, new Date().getTime()).commit();
            for (final Message message : msgs.getData()) {
                DatabaseHelper.getInstance(App.getAppContext()).saveMessage(message,
                        User.getCurrentUser().getId(), true);
            }
        } catch (final IOException | ApiException e) {
            msgs = null;
        }
        return msgs;
    }

    protected void showNotification(final ListResponse<Message> msgs) {
        // No notification is posted without extras or without a collapse_key. That key serves as
        // the conversation id, both in the view URI and as an intent extra. A missing message or
        // title becomes an empty string.
        if (extras != null) {
            final String convId =
                    (String) extras.get("collapse_key");
            if (convId != null) {
                String tickerText = (String) extras.get("message");
                if (tickerText == null) {
                    tickerText = "";
                }
                String titleText = (String) extras.get("title");
                if (titleText == null) {
                    titleText = "";
                }
                final Intent targetIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("phoenix://messages/"
                                + convId));
                targetIntent.setAction(Intent.ACTION_VIEW);
                targetIntent.addCategory(Intent.CATEGORY_DEFAULT);
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.putExtra("com.dranodex.gifboom.conversation_id", convId);
                Utils
                        .showNotification(App.getAppContext(), tickerText, titleText,
                                targetIntent);
            }
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ListResponse<Message> doInBackground(Bundle... params) {
        return fetchMessages(params);
    }

    @Override
    protected void onPostExecute(ListResponse<Message> msgs) {
        showNotification(msgs);
    }

}
