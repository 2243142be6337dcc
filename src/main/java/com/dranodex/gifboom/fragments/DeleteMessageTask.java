/*
 * Deletes one message on the server in the background, then asks other screens to reload the
 * conversation. The fragment has already removed the message from its list and from the local
 * database before it starts this task.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Message;

public class DeleteMessageTask extends AsyncTask<Message, Void, Void> {
	final MessagesFragment fragment;

	protected DeleteMessageTask(MessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(final Message... params) {
		return deleteMessage(params);
	}

	protected Void deleteMessage(final Message... params) {
		try {

			final Message message = params[0];

			ApiClient.deleteMessage(message.getId(), message.getConversationId());

			// The reload broadcast goes out only when the delete call returns without throwing.
			// Any failure, including a missing argument, is only logged.
			fragment.broadcastReload(true);
		}
		catch (final Exception e) {
			Log.e("MessageListFragment", "failed to delete messages", e);
		}

		return null;
	}

}
