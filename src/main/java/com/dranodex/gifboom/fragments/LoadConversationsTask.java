/*
 * Reads one page of the current user's conversations from the local database in the background and
 * puts it into the fragment's adapter.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;

import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.User;

import java.util.List;

public class LoadConversationsTask extends AsyncTask {

    final ConversationListFragment fragment;
    int page;

    protected LoadConversationsTask(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    protected List<Conversation> loadPage(Integer... pages) {
        // Stored so onConversationsLoaded knows whether to replace or append.
        this.page = pages[0];
        return DatabaseHelper.getInstance(fragment.getActivity()).loadConversations(User.getCurrentUser().getId(), page);
    }

    protected void onConversationsLoaded(List<Conversation> conversations) {
        if (conversations != null) {
            // Page 1 or lower replaces the list, as after a sync or broadcast; higher pages are
            // appended.
            if (page <= 1) {
                fragment.adapter.setConversations(conversations);
            } else {
                fragment.adapter.addConversations(conversations);
            }
            fragment.adapter.notifyDataSetChanged();
        }
        // Cleared even when no list came back, so the refresh spinner stops and syncMessages can
        // run again.
        fragment.loading = false;
        fragment.updateRefreshIndicator();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadPage((Integer[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onConversationsLoaded((List<Conversation>) o);
    }
}
