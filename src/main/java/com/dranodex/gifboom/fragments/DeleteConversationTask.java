/*
 * Deletes one conversation on the server in the background, taking its id as the single String
 * parameter; the result goes to onDeleteResult, which ignores it.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.StatusResponse;

import java.io.IOException;

public class DeleteConversationTask extends AsyncTask {

    final ConversationListFragment fragment;

    protected DeleteConversationTask(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the first id is sent; on an I/O or API error the failure is logged and null is
     * returned.
     */
    protected StatusResponse deleteConversation(String... conversationIds) {
        StatusResponse response = null;
        try {
            response = ApiClient.deleteConversation(conversationIds[0]);
        } catch (IOException e) {
            Log.e("ConversationListFragment", "Failed to delete conversation",e);
        } catch (ApiException e) {
            Log.e("ConversationListFragment", "Failed to delete conversation",e);
        }

        return response;
    }

    protected void onDeleteResult(StatusResponse response) {
        // nothing to do
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // The fragment passes a String[] as the varargs array, so this cast holds.
        return deleteConversation((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        onDeleteResult((StatusResponse) o);
    }
}
