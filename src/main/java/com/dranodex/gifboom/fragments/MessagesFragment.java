/*
 * Shows one conversation's messages and lets the user send a message, delete one by long press, or
 * block or report the other participant from the action bar. The conversation and its id travel in
 * the fragment arguments: the three factories write them, and getConversation and
 * getConversationId read them back. Separate AsyncTasks do the work and reach into the
 * package-visible fields here: the adapter, the text box, the footer views and the olderThan
 * cursor. onCreateView sets those views up before it starts a server fetch or the first local
 * page.
 */
package com.dranodex.gifboom.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.MessageAdapter;
import com.dranodex.gifboom.util.Utils;
import com.dranodex.gifboom.widget.GbActivitySpinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class MessagesFragment extends BaseFragment {
	/**
	 * The adapter backs the list. The tasks add, insert and remove messages in it, then call
	 * notifyDataSetChanged.
	 */
	MessageAdapter adapter;
	EditText messageEditText;
	/**
	 * Each state set by LoadOlderMessagesTask shows exactly one of these three footer views.
	 */
	TextView loadMoreText;
	TextView allItemsLoadedText;
	GbActivitySpinner loadingSpinner;
	/**
	 * The paging cursor for LoadOlderMessagesTask. It is null until the first load, then holds the
	 * creation time of the last message of the latest page.
	 */
	Date olderThan;
	private MenuItem settingsItem;
	private LayoutInflater inflater;
	private ListView messagesList;
	private View rootView;
	private Button sendButton;

	public static MessagesFragment newInstanceForConversation(Conversation conversation) {
		MessagesFragment fragment = new MessagesFragment();

		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.conversation_id", conversation.getConversationId());
		args.putParcelable("com.dranodex.gifboom.intent.conversation", conversation);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Opens the one-to-one thread with the given user. The two participants' ids are joined and
	 * looked up in the local database for the current user. If nothing is found, an unsaved
	 * local-only conversation with a random UUID id is built instead. SendMessageTask swaps that
	 * id for the server's after the first successful send.
	 */
	public static MessagesFragment newInstanceForUser(final User user) {
		MessagesFragment fragment = new MessagesFragment();
		List<User> participants = new ArrayList<User>();
		participants.add(user);
		participants.add(User.getCurrentUser());
		String participantNames = Conversation.joinIds(participants);
		Conversation conversation = DatabaseHelper.getInstance(App.getAppContext()).findConversation(participantNames, User.getCurrentUser().getId());

		if (conversation == null) {
			conversation = new Conversation();
			conversation.setConversationId(UUID.randomUUID().toString());
			conversation.setParticipants(participants);
			conversation.setLocalOnly(true);
			conversation.setUserId(User.getCurrentUser().getId());
		}

		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.conversation_id", conversation.getConversationId());
		args.putParcelable("com.dranodex.gifboom.intent.conversation", conversation);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The lookup can return null for an unknown id. The arguments then hold only the id, and
	 * onCreateView fetches from the server instead of paging locally.
	 */
	public static MessagesFragment newInstanceForConversationId(String conversationId) {

		MessagesFragment fragment = new MessagesFragment();

		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.conversation_id", conversationId);
		Conversation conversation = DatabaseHelper.getInstance(App.getAppContext()).findConversationById(conversationId);

		args.putParcelable("com.dranodex.gifboom.intent.conversation", conversation);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu never runs and the settings item does not appear.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		Conversation conversation = getConversation();
		rootView = inflater.inflate(R.layout.fragment_messages, container, false);
		adapter = new MessageAdapter(getActivity(), R.layout.list_row_message, conversation, new ArrayList<Message>());
		messageEditText = (EditText) rootView.findViewById(R.id.message_editText);
		sendButton = (Button) rootView.findViewById(R.id.message_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on, it
				// runs them one at a time, so the thread pool is named to keep this task from
				// waiting behind others. Every task started in this class makes the same choice.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new SendMessageTask(MessagesFragment.this).execute();
				}
				else {
					new SendMessageTask(MessagesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		});

		messagesList = (ListView) rootView.findViewById(R.id.listView_messages);
		// Normal transcript mode scrolls to the bottom when items are added while the list is
		// already at the bottom, so a newly sent message comes into view.
		messagesList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		messagesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has one header view
				final int realPosition = position - 1;

				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);
				builder.setTitle(R.string.delete);
				builder.setMessage(R.string.confirm_delete_message);
				builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Position 0 is the header row and gives -1, so long-pressing it deletes
						// nothing. A row that has left the adapter by the time OK is pressed also
						// deletes nothing.
						if (realPosition >= 0 && adapter.getCount() > realPosition) {
							Message message = adapter.getItem(realPosition);

							// The local copy goes at once, from both the list and the database.
							// DeleteMessageTask then makes the server call in the background.
							adapter.remove(message);
							DatabaseHelper.getInstance(App.getAppContext()).deleteMessage(message);

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								new DeleteMessageTask(MessagesFragment.this).execute(message);

							}
							else {
								new DeleteMessageTask(MessagesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
							}
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

				AlertDialog dialog = builder.create();

				dialog.show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		// The footer layout is added as the list's header, so the load-more control sits above the
		// messages, where older ones are inserted. It is added before setAdapter, which older
		// ListView versions require.
		View listFooter = inflater.inflate(R.layout.list_footer, null);
		loadMoreText = (TextView) listFooter.findViewById(R.id.load_more_items);
		loadingSpinner = (GbActivitySpinner) listFooter.findViewById(R.id.loading_more_items);
		allItemsLoadedText = (TextView) listFooter.findViewById(R.id.all_items_loaded);
		messagesList.addHeaderView(listFooter);
		messagesList.setAdapter(adapter);

		// A null conversation, which newInstanceForConversationId allows, starts a server fetch.
		// Otherwise the first page is read from the local database.
		if (conversation == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new FetchMessagesTask(this).execute();
			}
			else {
				new FetchMessagesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new LoadOlderMessagesTask(this).execute(1);
			}
			else {
				new LoadOlderMessagesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
			}

		}
		return rootView;
	}

	/**
	 * Precondition: the fragment was built by one of the factories. Otherwise getArguments returns
	 * null and both getters throw.
	 */
	public String getConversationId() {
		return getArguments().getString("com.dranodex.gifboom.conversation_id");
	}

	public Conversation getConversation() {
		return getArguments().getParcelable("com.dranodex.gifboom.intent.conversation");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// The menu is cleared first, so this single item with id 1 is all that shows, whatever the
		// activity added.
		menu.clear();
		settingsItem = menu.add(0, 1, Menu.NONE, R.string.action_bar_settings);
		settingsItem.setIcon(R.drawable.action_bar_setting).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem menuItem) {
				Utils.logFlurryEvent("MessagesList_MenuSettingsClicked");
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.options);
				// The choices come from R.array.block_user_actions. Index 0 blocks and index 1
				// reports, so the array's order must match the branches below.
				builder.setItems(R.array.block_user_actions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The other user's id is the first id of the cached names that is not the
						// current one, e.g. "42,7" for user 7 gives "42". It stays empty without a
						// conversation or names.
						String userId = "";
						Conversation conversation = getConversation();
						if (conversation != null) {
							if (conversation.getParticipantIds() != null) {
								userId = conversation.getOtherParticipantId();
							}

						}

						// Both tasks receive the id even when it is empty. Any other index does
						// nothing.
						if (which == 0) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								new BlockUserTask(MessagesFragment.this).execute(userId);
							}
							else {
								new BlockUserTask(MessagesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
							}

						}
						else if (which == 1) {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								new ReportUserTask(MessagesFragment.this).execute(userId, "Reported from Android. Reason not implemented yet.");
							}
							else {
								new ReportUserTask(MessagesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, "Reported from Android. Reason not implemented yet.");
							}
						}

					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Sends an in-process broadcast with this conversation's id and the reload flag; only
	 * receivers registered with LocalBroadcastManager get it. DeleteMessageTask calls this from
	 * its background thread, and SendMessageTask from the UI thread after a successful send.
	 */
	public void broadcastReload(final boolean reload) {
		final Intent intent = new Intent();
		intent.setAction("com.dranodex.gifboom.intent.conversation");
		intent.putExtra("com.dranodex.gifboom.conversation_id", getConversationId());
		intent.putExtra("com.dranodex.gifboom.item_need_reload", reload);
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
}
