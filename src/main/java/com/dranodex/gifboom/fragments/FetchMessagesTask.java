/*
 * Fetches the first page of a conversation's messages from the server in the background and saves
 * each one in the local database for the current user. MessagesFragment starts it when it has no
 * conversation object in its arguments. The task always yields null and changes nothing on screen,
 * so the saved messages show up only through later reads of the database.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;

import java.util.List;

public class FetchMessagesTask extends AsyncTask<Void, Void, Conversation> {

	final MessagesFragment fragment;

	protected FetchMessagesTask(MessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Conversation doInBackground(Void... params) {

		return fetchMessages(params);
	}

	protected Conversation fetchMessages(Void... params) {
		try {
			fragment.getConversation();
			final String conversationId = fragment.getConversationId();
			// The id comes from the fragment's arguments, so the request works even without a
			// conversation object. Page 1 is asked for with no further filter.
			final ListResponse<Message> response = ApiClient.getMessages(User.getCurrentUser().getId(), conversationId, 1, null);
			final List<Message> messages = response.getData();

			// An exception part way through is logged and ends the loop. Messages saved before it
			// stay saved.
			for (Message message : messages) {
				DatabaseHelper.getInstance(fragment.getActivity()).saveMessage(message, User.getCurrentUser().getId(), true);
			}

			DatabaseHelper.getInstance(App.getAppContext()).findConversationById(conversationId);
		}
		catch (final Exception e) {
			Log.e("MessageListFragment", "failed to get messages", e);
		}
		return null;
	}
}
