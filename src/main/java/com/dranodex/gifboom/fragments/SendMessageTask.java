/*
 * Sends the text in the message box as a new message, shows it at once and then updates it from
 * the server's reply. onPreExecute, on the UI thread, clears the box, hides the keyboard and
 * builds a pending message, which it saves locally and adds to the list. The background step posts
 * it, and onPostExecute marks it sent or failed. The pending message lives in a field across the
 * three steps, which AsyncTask runs in that order.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;

import java.util.Date;
import java.util.UUID;

public class SendMessageTask extends AsyncTask<Void, Void, Message> {
	/**
	 * Created in onPreExecute and read by both later steps. The same object sits in the adapter,
	 * so changing it and calling notifyDataSetChanged redraws its row in place.
	 */
	private Message pendingMessage;
	final MessagesFragment fragment;

	protected SendMessageTask(MessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		final Conversation conversation = fragment.getConversation();
		final String msg = fragment.messageEditText.getText().toString();

		// The text is read and the box cleared here, on the UI thread. The background step then
		// reads the text from pendingMessage and never touches the view.
		fragment.messageEditText.setText("");

		InputMethodManager imm = (InputMethodManager) fragment.getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.messageEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		pendingMessage = new Message();
		pendingMessage.setUserId(User.getCurrentUser().getId());
		// A random UUID serves as a temporary id until the server returns the real one.
		pendingMessage.setId(UUID.randomUUID().toString());
		pendingMessage.setBody(msg);
		pendingMessage.setStatus(0); // pending

		if (conversation != null) {
			pendingMessage.setConversation(conversation);
			pendingMessage.setConversationId(conversation.getConversationId());
			String recipientId = conversation.getOtherParticipantId();
			pendingMessage.setRecipientId(recipientId);
		}

		pendingMessage.setSender(User.getCurrentUser());
		pendingMessage.setSenderId(User.getCurrentUser().getId());

		pendingMessage.setCreatedAt(new Date());

		// The message is saved before the network call, so it stays stored even if the send fails.
		// The flag passed is true only for a local-only conversation.
		DatabaseHelper.getInstance(App.getAppContext()).saveMessage(pendingMessage, User.getCurrentUser().getId(), conversation != null && conversation.isLocalOnly());

		fragment.adapter.add(pendingMessage);

	}

	@Override
	protected Message doInBackground(Void... params) {

		return sendMessageInBackground(params);
	}

	protected Message sendMessageInBackground(Void... params) {
		final Conversation conversation = fragment.getConversation();
		final String msg = pendingMessage.getBody();
		Message message = null;
		// Recipients are the participant ids other than the current one, joined by commas, e.g.
		// "42,7,9" for user 7 gives "42,9". Without a conversation there are none.
		String recipientIds = null;
		if (conversation != null) {
			for (String id : conversation.getParticipantNames().split(",")) {
				if (!id.equals(User.getCurrentUser().getId()))
					recipientIds = recipientIds == null ? id : recipientIds + "," + id;
			}
		}

		try {

			// make the API call; a local-only conversation is sent without an id, and without a
			// conversation the thread's id is used
			message = ApiClient.postMessage(conversation == null ? fragment.getConversationId() : conversation.isLocalOnly() ? null : conversation.getConversationId(), msg, recipientIds, null);
		}
		catch (final Exception e) {
			Log.e("MessageListFragment", "failed to send message", e);
		}

		return message;
	}

	@Override
	protected void onPostExecute(final Message sentMessage) {
		onMessageSent(sentMessage);
	}

	protected void onMessageSent(final Message sentMessage) {
		if (sentMessage != null) {
			Conversation conversation = fragment.getConversation();
			// The database row is still keyed by the temporary UUID. That id is kept and passed to
			// updateMessage, which stores the server's id, time and conversation id with status 1.
			String originalMessageId = pendingMessage.getId();
			pendingMessage.setId(sentMessage.getId());
			pendingMessage.setCreatedAt(sentMessage.getCreatedAt());
			pendingMessage.setConversationId(sentMessage.getConversationId());

			pendingMessage.setStatus(1); // sent
			DatabaseHelper.getInstance(App.getAppContext()).updateMessage(pendingMessage, originalMessageId);

			// A local-only conversation takes the server's conversation id from its first sent
			// message. The old UUID is passed so the stored row can be found and rewritten, and
			// clearing the flag makes later sends include the id.
			if (conversation != null && conversation.isLocalOnly()) {
				conversation.setLocalOnly(false);
				String originalId = conversation.getConversationId();
				conversation.setConversationId(sentMessage.getConversationId());
				DatabaseHelper.getInstance(App.getAppContext()).updateConversation(conversation, originalId);
			}

			if (conversation != null)
				conversation.setLastMessage(pendingMessage);
			fragment.adapter.notifyDataSetChanged();
			fragment.broadcastReload(true);
		}
		else {
			// On failure the row keeps its temporary id, so that same id finds it again. The list
			// then redraws the message as failed.
			pendingMessage.setStatus(2); // failed
			DatabaseHelper.getInstance(App.getAppContext()).updateMessage(pendingMessage, pendingMessage.getId());
			fragment.adapter.notifyDataSetChanged();
		}

	}
}
