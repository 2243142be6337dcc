/*
 * Loads one page of older messages from the local database in the background and puts them at the
 * top of the list. It switches the footer between a spinner, the load-more text and the all-loaded
 * text. The fragment's olderThan field is a cursor shared by every run: each page asks for
 * messages older than it, and the cursor then moves to the page's last message. A load-more click
 * starts a fresh task, because an AsyncTask runs only once.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;

import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Date;
import java.util.List;

public class LoadOlderMessagesTask extends AsyncTask<Integer, Void, ListResponse<Message>> {
	final MessagesFragment fragment;

	protected LoadOlderMessagesTask(MessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.loadMoreText.setVisibility(View.GONE);
		fragment.allItemsLoadedText.setVisibility(View.GONE);
		fragment.loadingSpinner.setVisibility(View.VISIBLE);

	}

	@Override
	protected ListResponse<Message> doInBackground(Integer... params) {
		return loadOlderMessages(params);
	}

	@Override
	protected void onPostExecute(final ListResponse<Message> messagesResponse) {
		showOlderMessages(messagesResponse);
	}

	protected ListResponse<Message> loadOlderMessages(Integer... params) {
		ListResponse<Message> response = null;

		if (fragment.olderThan == null) {
			Date date = new Date();

			// On the first run the cursor is set 30 days after now, so the first query covers
			// every message dated before then.
			fragment.olderThan = new Date(date.getTime() + (DateUtils.DAY_IN_MILLIS * 30)); // add 30 days
		}

		final Conversation conversation = fragment.getConversation();
		if (conversation == null) {
			return null;
		}
		else {
			try {
				response = DatabaseHelper.getInstance(fragment.getActivity()).loadMessages(conversation.getConversationId(), fragment.olderThan);
				// An empty page leaves the cursor where it was.
				if (response != null && response.getData().size() > 0) {
					List<Message> messages = response.getData();
					Message message = messages.get(messages.size() - 1);
					fragment.olderThan = message.getCreatedAt();

				}
				// Waits half a second before returning. Any exception here, including an
				// interrupted sleep or a database error, turns the whole result into null.
				Thread.sleep(500);
			}
			catch (Exception e) {
				response = null;
			}
		}

		return response;
	}

	protected void showOlderMessages(ListResponse<Message> messagesResponse) {
		// A null result, from a missing conversation or an error, returns early. The footer stays
		// as onPreExecute left it, with the spinner showing.
		if (messagesResponse == null) {
			return;
		}
		final List<Message> newMessages = messagesResponse.getData();

		// check if we can load more items
		if (messagesResponse.getMeta().getRemainingCount() == 0) {
			// no, remove the footer
			fragment.loadMoreText.setVisibility(View.GONE);
			fragment.allItemsLoadedText.setVisibility(View.VISIBLE);
			fragment.loadingSpinner.setVisibility(View.GONE);
		}
		else {
			fragment.loadMoreText.setVisibility(View.VISIBLE);
			fragment.allItemsLoadedText.setVisibility(View.GONE);
			fragment.loadingSpinner.setVisibility(View.GONE);

			// find the load more link
			fragment.loadMoreText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new LoadOlderMessagesTask(fragment).execute();
					}
					else {
						new LoadOlderMessagesTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
		}


		if (newMessages != null && newMessages.size() > 0) {
			// Each message is inserted at index 0, so the page lands in reverse order above the
			// rows already shown. For example, a page [c, b, a] becomes a, b, c, followed by the
			// earlier rows.
			for (final Message message : newMessages) {
				fragment.adapter.insert(message, 0); 
			}
			fragment.adapter.notifyDataSetChanged();
		}
	}
	
}
