/*
 * Drives the direct message screens under Robolectric against a fresh database and test backend
 * prepared before each test. These are the conversation list, the thread, the profile's message
 * button, the GIF viewer and the block and report menu. Ann is the user the screens run as; say()
 * and serverBodies() switch the current user to someone else for one API call and then back, so
 * ann is current again after every helper. Screens are reached by clicking, taking the intent the
 * click started and building that activity with start(), which settles the backend. Assertions
 * cover the screens, the server's answers and the local DatabaseHelper store.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranodex.gifboom.ConversationDetailActivity;
import com.dranodex.gifboom.ConversationsActivity;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.GifViewActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.UserDetailActivity;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.MessageAdapter;

import backend.BackendServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Signed up fresh in setUp and kept as the current user between helper calls.
	 */
	private User ann;

	@Before
	public void setUp() throws Exception {
		// Ann signs up only after the database and the backend are ready.
		TestBackend.freshDatabase();
		TestBackend.start();
		ann = TestBackend.signup(TestBackend.uniqueName("ann"));
	}

	/**
	 * Switches both the in-memory current user and the copy saved to disk.
	 */
	private void as(User user) throws Exception {
		User.setCurrentUser(user);
		user.saveToDisk();
	}

	/** As `from`, sends `body` (and any extra form fields) to `to`; ann is the current user again afterwards. */
	private Message say(User from, User to, String body, Map<String, String> extra) throws Exception {
		as(from);
		// If postMessage throws, the switch back to ann below is skipped, which is why the block
		// test restores ann itself in its catch.
		Message sent = ApiClient.postMessage(null, body, to.getId(), extra);
		as(ann);
		return sent;
	}

	/**
	 * A new uniquely named user sends one message to ann, giving ann one conversation per writer.
	 */
	private User writer(String name, String body) throws Exception {
		User user = TestBackend.signup(TestBackend.uniqueName(name));
		say(user, ann, body, null);
		return user;
	}

	/** What `user` gets from the server: the bodies of every message it can see, newest first. */
	private List<String> serverBodies(User user) throws Exception {
		as(user);
		List<String> bodies = new ArrayList<String>();
		// Only page 1 is read.
		for (Message message : ApiClient.getMessages(null, null, 1, null).getData()) {
			bodies.add(message.getBody());
		}
		as(ann);
		return bodies;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		// Runs the full setup lifecycle, then settles so any loading started on create has
		// finished.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestBackend.settle();
		return activity;
	}

	private static ConversationsActivity openList() throws Exception {
		return start(ConversationsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConversationsActivity.class));
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static View row(ListView list, int position) {
		// A freshly built row for the position, not the child currently on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks a row of the conversation list and starts the thread it asks for. */
	private static ConversationDetailActivity openRow(ConversationsActivity screen, int position) throws Exception {
		ListView rows = list(screen, R.id.listView_conversations);
		// The row view is passed with id equal to position, and the intent the click recorded then
		// starts the thread.
		rows.performItemClick(row(rows, position), position, position);
		return start(ConversationDetailActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	private static MessageAdapter messages(Activity thread) {
		// The thread list wraps MessageAdapter in a HeaderViewListAdapter, so list position 0 is
		// the header and adapter item i sits at list position i+1.
		return (MessageAdapter) ((HeaderViewListAdapter) list(thread, R.id.listView_messages).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Does not settle, so tests can see a message's pending state before the server answers.
	 */
	private static void send(Activity thread, String body) {
		((EditText) thread.findViewById(R.id.message_editText)).setText(body);
		thread.findViewById(R.id.message_send_button).performClick();
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly with a null view and the position as id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Builds the options menu as the window does, then taps the item. */
	private static void menu(Activity activity, int id) throws Exception {
		// Fills a RoboMenu through onCreatePanelMenu, then clicks the item with the given id; the
		// tests use 401 to refresh and 1 for the thread's person menu.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(id)).click();
		TestBackend.settle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void answer(int button) throws Exception {
		dialog().getButton(button).performClick();
		TestBackend.settle();
	}

	/** Picks an entry of the latest list dialog. */
	private static void choose(int which) throws Exception {
		// The dialog's list is found by searching its decor view, and entry which is clicked as
		// its child view.
		ListView items = find(dialog().getWindow().getDecorView(), ListView.class);
		items.performItemClick(items.getChildAt(which), which, which);
		TestBackend.settle();
	}

	/**
	 * Depth first: returns the view itself if it matches, else the first match among its
	 * descendants, or null if none matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int icon(View row) {
		ImageView status = (ImageView) row.findViewById(R.id.conversation_status_imageView);
		// The drawable resource the status icon was created from, or 0 when the icon is not
		// visible.
		return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void conversationListFromOwnProfileIsSyncedNewestFirst() throws Exception {
		// Bob and cat write to ann, then ann writes to dan, so dan's conversation is the newest.
		User bob = writer("bob", "hi from bob");
		User cat = writer("cat", "hi from cat");
		User dan = TestBackend.signup(TestBackend.uniqueName("dan"));
		say(ann, dan, "hi dan", null);

		// one's own profile is the main screen's fifth tab
		GifBoomActivity main = start(GifBoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), GifBoomActivity.class));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		TestBackend.settle();
		main.findViewById(R.id.messages_button).performClick();
		// The messages button started ConversationsActivity; it is built from that intent.
		ConversationsActivity screen = start(ConversationsActivity.class, shadowOf(main).getNextStartedActivity());

		ListView rows = list(screen, R.id.listView_conversations);
		assertEquals(3, rows.getAdapter().getCount());
		// newest first; one's own last message shows the reply mark, the others' the unread mark
		assertEquals(dan.getUsername(), text(row(rows, 0), R.id.username_textView));
		assertEquals(R.drawable.ic_dm_reply_default, icon(row(rows, 0)));
		assertEquals(cat.getUsername(), text(row(rows, 1), R.id.username_textView));
		assertEquals("hi from cat", text(row(rows, 1), R.id.conversation_body_textView));
		assertEquals(R.drawable.unread_indicator, icon(row(rows, 1)));
		assertEquals(bob.getUsername(), text(row(rows, 2), R.id.username_textView));

		// Opens cat's conversation, which holds exactly the one message cat sent.
		ConversationDetailActivity thread = openRow(screen, 1);
		assertEquals(1, messages(thread).getCount());
		assertEquals("hi from cat", messages(thread).getItem(0).getBody());
		assertEquals(4, messages(thread).getItem(0).getStatus());
	}

	@Test
	public void refreshFromTheMenuAndOlderConversationsOnScrolling() throws Exception {
		// one more than a server page, so the first sync takes two pages
		List<User> writers = new ArrayList<User>();
		// 21 writers give ann 21 conversations.
		for (int i = 0; i < 21; i++) {
			writers.add(writer("w", "note " + i));
		}
		ConversationsActivity screen = openList();
		ListView rows = list(screen, R.id.listView_conversations);
		// The list shows 20 rows even though 21 conversations exist.
		assertEquals(20, rows.getAdapter().getCount());
		User late = writer("late", "late note");
		// The late note arrives after the list was built, so row 0 still shows "note 20" until a
		// refresh.
		assertEquals("note 20", text(row(rows, 0), R.id.conversation_body_textView));

		// Refresh puts the late writer on top and keeps the row count at 20.
		menu(screen, 401);
		assertEquals(late.getUsername(), text(row(rows, 0), R.id.username_textView));
		assertEquals(20, rows.getAdapter().getCount());

		// Selecting the last row loads older conversations: 20 shown plus the 2 older ones make
		// 22, with the first writer last.
		rows.setSelection(19);
		TestBackend.settle();
		assertEquals(22, rows.getAdapter().getCount());
		assertEquals(writers.get(0).getUsername(), text(row(rows, 21), R.id.username_textView));
	}

	@Test
	public void deleteConversationAfterConfirming() throws Exception {
		User bob = writer("bob", "keep this");
		User cat = writer("cat", "drop this");
		ConversationsActivity screen = openList();
		ListView rows = list(screen, R.id.listView_conversations);

		// Row 0 is cat's conversation, the newest; the negative answer keeps both rows.
		longPress(rows, 0);
		assertEquals(screen.getString(R.string.confirm_delete_conversation), shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows.getAdapter().getCount());

		longPress(rows, 0);
		// The positive answer removes cat's conversation from the list and from the local store.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(bob.getUsername(), text(row(rows, 0), R.id.username_textView));
		assertEquals(1, DatabaseHelper.getInstance(screen).loadConversations(ann.getId(), 1).size());
		// gone for ann on the server, still there for cat
		assertEquals(java.util.Arrays.asList("keep this"), serverBodies(ann));
		assertEquals(java.util.Arrays.asList("drop this"), serverBodies(cat));
	}

	@Test
	public void threadFromARowLoadsOlderMessagesAndSends() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		// Bob sends m1 to m12, so the thread has 12 messages.
		for (int i = 1; i <= 12; i++) {
			say(bob, ann, "m" + i, null);
		}
		ConversationDetailActivity thread = openRow(openList(), 0);
		MessageAdapter shown = messages(thread);
		// The thread opens with the newest 10, oldest first: m3 at the top and m12 at the bottom.
		assertEquals(10, shown.getCount());
		assertEquals("m3", shown.getItem(0).getBody());
		assertEquals("m12", shown.getItem(9).getBody());
		View more = thread.findViewById(R.id.load_more_items);
		assertEquals(View.VISIBLE, more.getVisibility());

		// Load more brings in m1 and m2, and all_items_loaded shows because nothing older remains.
		more.performClick();
		TestBackend.settle();
		assertEquals(12, shown.getCount());
		assertEquals("m1", shown.getItem(0).getBody());
		assertEquals(View.VISIBLE, thread.findViewById(R.id.all_items_loaded).getVisibility());

		// "reply" is appended at index 12 before the server answers.
		send(thread, "reply");
		// listed at once as pending, then marked sent with the server's id
		assertEquals(13, shown.getCount());
		Message pending = shown.getItem(12);
		assertEquals(0, pending.getStatus());
		assertEquals("", ((EditText) thread.findViewById(R.id.message_editText)).getText().toString());
		TestBackend.settle();
		// After settling, the same object's status changes from 0 to 1, and its id matches the one
		// bob receives.
		assertEquals(1, pending.getStatus());
		assertEquals("reply", serverBodies(bob).get(0));
		as(bob);
		Message received = ApiClient.getMessages(null, null, 1, null).getData().get(0);
		as(ann);
		assertEquals(pending.getId(), received.getId());
		assertEquals(shown.getItem(0).getConversationId(), received.getConversationId());
	}

	@Test
	public void threadFromAProfileStartsTheConversationOnFirstSend() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		as(ann);
		// The profile screen takes the user id from this extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("com.dranodex.gifboom.userid", bob.getId());
		UserDetailActivity profile = start(UserDetailActivity.class, intent);
		assertTrue(profile.findViewById(R.id.message_button).isEnabled());
		profile.findViewById(R.id.message_button).performClick();
		ConversationDetailActivity thread = start(ConversationDetailActivity.class, shadowOf(profile).getNextStartedActivity());
		// No conversation exists yet, so the thread opens empty.
		assertEquals(0, messages(thread).getCount());

		send(thread, "hello");
		TestBackend.settle();
		send(thread, "again");
		TestBackend.settle();
		as(bob);
		List<Message> got = ApiClient.getMessages(null, null, 1, null).getData();
		as(ann);
		// The server lists bob's messages newest first, and both share one conversation id.
		assertEquals("again", got.get(0).getBody());
		assertEquals("hello", got.get(1).getBody());
		String id = got.get(0).getConversationId();
		assertEquals(id, got.get(1).getConversationId());
		// the local-only conversation was re-keyed to the server's id, and the profile finds it again
		assertFalse(DatabaseHelper.getInstance(thread).findConversationById(id).isLocalOnly());
		// Tapping the message button again opens the existing conversation, now with both
		// messages.
		profile.findViewById(R.id.message_button).performClick();
		thread = start(ConversationDetailActivity.class, shadowOf(profile).getNextStartedActivity());
		assertEquals(2, messages(thread).getCount());
		assertEquals(id, messages(thread).getItem(1).getConversationId());

		// someone who blocked ann can't be messaged from the profile
		User cat = TestBackend.signup(TestBackend.uniqueName("cat"));
		// Cat, not ann, blocks ann; ann is then made current before cat's profile opens.
		ApiClient.blockUser(ann.getId());
		as(ann);
		// The intent is reused with only the user id changed.
		intent.putExtra("com.dranodex.gifboom.userid", cat.getId());
		profile = start(UserDetailActivity.class, intent);
		assertFalse(profile.findViewById(R.id.message_button).isEnabled());
	}

	@Test
	public void aFailedSendStaysListedAsFailed() throws Exception {
		User bob = TestBackend.signup(TestBackend.uniqueName("bob"));
		say(ann, bob, "first", null);
		ConversationDetailActivity thread = openRow(openList(), 0);
		as(bob);
		// Bob blocks ann after the thread is open, so the next send is refused.
		ApiClient.blockUser(ann.getId());
		as(ann);

		send(thread, "refused");
		TestBackend.settle();
		Message failed = messages(thread).getItem(1);
		// The refused message stays listed with status 2 and shows the send status icon, and the
		// server holds only "first".
		assertEquals(2, failed.getStatus());
		View row = messages(thread).getView(1, null, list(thread, R.id.listView_messages));
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_send_status_imageView).getVisibility());
		assertEquals(java.util.Arrays.asList("first"), serverBodies(ann));
	}

	@Test
	public void phoenixMessagesLinkOpensTheThread() throws Exception {
		User bob = writer("bob", "see this");
		openList();
		// The conversation id comes from the local store, which openList filled when it synced.
		String id = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).loadConversations(ann.getId(), 1).get(0).getConversationId();
		// the link as the message notification carries it
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://messages/" + id)).putExtra("com.dranodex.gifboom.conversation_id", id);
		assertEquals(ConversationDetailActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ConversationDetailActivity thread = start(ConversationDetailActivity.class, link);
		assertEquals(1, messages(thread).getCount());
		assertEquals("see this", messages(thread).getItem(0).getBody());
		assertEquals(bob.getId(), messages(thread).getItem(0).getSenderId());
	}

	@Test
	public void aThreadFromALinkBeforeAnySyncSendsReplies() throws Exception {
		User bob = writer("bob", "see this");
		// The id is read from the server, and openList is never called before the thread starts.
		String id = ApiClient.getMessages(null, null, 1, null).getData().get(0).getConversationId();
		ConversationDetailActivity thread = start(ConversationDetailActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://messages/" + id)).putExtra("com.dranodex.gifboom.conversation_id", id));
		send(thread, "got it");
		TestBackend.settle();
		// The send succeeds, and bob's list has the reply above the first message.
		assertEquals(1, messages(thread).getItem(0).getStatus());
		assertEquals(java.util.Arrays.asList("got it", "see this"), serverBodies(bob));
	}

	@Test
	public void deleteMessageAfterConfirming() throws Exception {
		User bob = writer("bob", "one");
		say(bob, ann, "two", null);
		ConversationDetailActivity thread = openRow(openList(), 0);
		ListView rows = list(thread, R.id.listView_messages);

		// Position 0 is the header, so confirming deletes nothing and both messages remain.
		longPress(rows, 0); // the header row deletes nothing
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, messages(thread).getCount());

		// Position 1 is adapter item 0, "one"; after deleting it, ann has only "two" on the
		// server, while bob still has both.
		longPress(rows, 1);
		assertEquals(thread.getString(R.string.confirm_delete_message), shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, messages(thread).getCount());
		assertEquals("two", messages(thread).getItem(0).getBody());
		assertEquals(java.util.Arrays.asList("two"), serverBodies(ann));
		assertEquals(java.util.Arrays.asList("two", "one"), serverBodies(bob));
	}

	@Test
	public void aGifInAMessageOpensTheGifView() throws Exception {
		User bob = writer("bob", "text only");
		Map<String, String> gif = new HashMap<String, String>();
		// Read from the gifboom.server system property, so the GIF URLs point at the test backend.
		String base = System.getProperty("gifboom.server") + "/uploads/";
		gif.put("thumb_url", base + "t.jpg");
		gif.put("movie_url", base + "m.mp4");
		gif.put("full_url", base + "f.gif");
		gif.put("width", "160");
		gif.put("height", "120");
		// An empty body with media fields makes a GIF message.
		say(bob, ann, "", gif);
		ConversationDetailActivity thread = openRow(openList(), 0);
		ListView rows = list(thread, R.id.listView_messages);
		// A text row hides its image view, and a GIF row hides its text view.
		assertEquals(View.GONE, messages(thread).getView(0, null, rows).findViewById(R.id.message_body_imageView).getVisibility());
		View gifRow = messages(thread).getView(1, null, rows);
		assertEquals(View.GONE, gifRow.findViewById(R.id.message_body_textView).getVisibility());

		gifRow.findViewById(R.id.message_body_imageView).performClick();
		Intent opened = shadowOf(thread).getNextStartedActivity();
		assertEquals(GifViewActivity.class.getName(), opened.getComponent().getClassName());
		// The viewer gets the item as a parcel: movie_url becomes the media source, full_url the
		// preview, and width 160 carries over.
		Item item = opened.getParcelableExtra("com.dranodex.gifboom.item");
		assertEquals(base + "m.mp4", item.getMediaSource());
		assertEquals(base + "f.gif", item.getMediaPreview());
		assertEquals(160, item.getPrimaryMedia().getWidth());
		assertNotNull(start(GifViewActivity.class, opened));
	}

	/** A server that answers every request with the start of a chunked body, then drops the connection. */
	private static ServerSocket cuttingServer() throws Exception {
		// Port 0 picks a free port on loopback only, with a backlog of 50.
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket s = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					// Reads the request headers up to the blank line before answering.
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
					// Sends the headers and one 6-byte chunk but never the closing zero-size
					// chunk; closing the socket then ends the body early.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\nGIF89a\r\n".getBytes("US-ASCII"));
				} catch (Exception e) {
					// accept throws once the socket is closed, which ends the thread.
					return;
				}
			}
		}).start();
		return socket;
	}

	@Test
	public void aGifCutOffWhileDownloadingIsFetchedAgainOnRetry() throws Exception {
		User bob = writer("bob", "text only");
		ServerSocket cutting = cuttingServer();
		try {
			Map<String, String> gif = new HashMap<String, String>();
			// All three URLs point at the cutting server, so every fetch of this message's GIF is
			// cut off.
			String base = "http://127.0.0.1:" + cutting.getLocalPort() + "/";
			gif.put("thumb_url", base + "t.jpg");
			gif.put("movie_url", base + "m.mp4");
			gif.put("full_url", base + "f.gif");
			say(bob, ann, "", gif);
			ConversationDetailActivity thread = openRow(openList(), 0);
			messages(thread).getView(1, null, list(thread, R.id.listView_messages)).findViewById(R.id.message_body_imageView).performClick();
			GifViewActivity view = start(GifViewActivity.class, shadowOf(thread).getNextStartedActivity());
			View retry = view.findViewById(R.id.item_error_button);
			// The cut-off download leaves the retry button showing.
			assertEquals(View.VISIBLE, retry.getVisibility());
			retry.performClick();
			TestBackend.settle();
			// A retry is cut off again, so the error stays and the video view stays hidden.
			assertEquals(View.VISIBLE, retry.getVisibility());
			assertEquals(View.GONE, view.findViewById(R.id.item_videoView).getVisibility());
		} finally {
			cutting.close();
		}
	}

	@Test
	public void blockAndReportTheOtherPersonFromTheThreadMenu() throws Exception {
		User bob = writer("bob", "hello");
		ConversationDetailActivity thread = openRow(openList(), 0);
		// Before the block, bob can still be messaged.
		assertTrue(ApiClient.getUserById(bob.getId()).isCanMessage());

		// Menu item 1 opens the person menu; entry 0 blocks and entry 1 reports.
		menu(thread, 1);
		choose(0);
		assertEquals(thread.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
		assertFalse(ApiClient.getUserById(bob.getId()).isCanMessage());
		try {
			say(bob, ann, "still there?", null);
			throw new AssertionError("a blocked user could still write");
		} catch (ApiException expected) {
			// say() threw before switching back, so ann is restored here.
			as(ann);
		}

		menu(thread, 1);
		choose(1);
		assertEquals(thread.getString(R.string.user_reported), ShadowToast.getTextOfLatestToast());
		// The latest report recorded by BackendServer holds the reporter's id then the reported
		// user's id.
		String[] report = BackendServer.reports().get(BackendServer.reports().size() - 1);
		assertEquals(ann.getId() + " " + bob.getId(), report[0] + " " + report[1]);

		// a report that cannot reach the server says so
		String server = System.getProperty("gifboom.server");
		// Points the client at port 1 on loopback so the report cannot connect, and restores the
		// address right after.
		System.setProperty("gifboom.server", "http://127.0.0.1:1");
		menu(thread, 1);
		choose(1);
		System.setProperty("gifboom.server", server);
		assertEquals(thread.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockAndReportStillGoThroughWhenTheThreadIsClosedFirst() throws Exception {
		User bob = writer("bob", "hello");
		ConversationsActivity screen = openList();
		ListView rows = list(screen, R.id.listView_conversations);
		// Built through a controller instead of openRow, so the test can pause, stop and destroy
		// the thread later.
		rows.performItemClick(row(rows, 0), 0, 0);
		ActivityController<ConversationDetailActivity> shown = Robolectric.buildActivity(ConversationDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
		TestBackend.settle();
		int reports = BackendServer.reports().size();
		// Reports first and then blocks, picking each entry from the dialog's list without
		// settling, so both requests are still pending when the thread is closed.
		for (int which = 1; which >= 0; which--) {
			RoboMenu menu = new RoboMenu(shown.get());
			shown.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			((RoboMenuItem) menu.findItem(1)).click();
			((ListView) shadowOf(dialog()).getView()).performItemClick(null, which, which);
		}
		shown.pause().stop().destroy();
		TestBackend.settle();
		// After the thread is destroyed and the backend settles, exactly one new report exists and
		// the block is in effect.
		assertEquals(reports + 1, BackendServer.reports().size());
		assertFalse(ApiClient.getUserById(bob.getId()).isCanMessage());
	}
}
