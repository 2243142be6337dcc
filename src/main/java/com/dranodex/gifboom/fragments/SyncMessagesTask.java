package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;

import java.io.IOException;
import java.util.Date;

/**
 * Fetches messages newer than the last sync, stores them in the database, then reloads
 * conversation page 1. Takes one Integer, the first page to request; the later pages follow.
 */
public class SyncMessagesTask extends AsyncTask {

    final ConversationListFragment fragment;

    protected SyncMessagesTask(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    protected ListResponse<Message> fetchMessages(Integer... pages) {
        int page = pages[0];
        if (User.getCurrentUser() == null) {
            return null;
        }
        ListResponse<Message> messages = null;
        try {
            // The last sync time is stored per user id. When absent it defaults to 0, so the first
            // sync asks for everything since 1970-01-01.
            String key = "lastMessage_" + User.getCurrentUser().getId();
            long lastUpdate = App.getPrefs().getLong(key, 0);
            messages = ApiClient.getMessages(User.getCurrentUser().getId(), null, page, new Date(lastUpdate));
            // The device clock when the first request returns becomes the sync time. It is saved
            // once this page and every later one since the last sync are stored.
            long syncTime = new Date().getTime();
            for (ListResponse<Message> response = messages; response != null; ) {
                for (Message message : response.getData()) {
                    DatabaseHelper.getInstance(fragment.getActivity()).saveMessage(message, User.getCurrentUser().getId(), true);

                }
                int next = response.getMeta() == null ? 0 : response.getMeta().getNextPage();
                response = next > 0 ? ApiClient.getMessages(User.getCurrentUser().getId(), null, next, new Date(lastUpdate)) : null;
            }
            App.getPrefs().edit().putLong(key, syncTime).commit();
        } catch (IOException | ApiException ignored) {
            // Network and API errors leave the result null. onMessagesFetched ignores the result,
            // so the list is reloaded from the database either way.
            messages = null;
        }

        return messages;
    }

    protected void onMessagesFetched(ListResponse<Message> messages) {
        // Resets paging so the scroll listener counts pages again from page 1.
        fragment.page = 0;
        fragment.itemCount = 0;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            new LoadConversationsTask(fragment).execute(new Integer[]{1});
        } else {
            new LoadConversationsTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return fetchMessages((Integer[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onMessagesFetched((ListResponse<Message>) o);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the sync. LoadConversationsTask clears the flag when its
        // reload finishes.
        fragment.loading = true;
        fragment.updateRefreshIndicator();
    }
}
