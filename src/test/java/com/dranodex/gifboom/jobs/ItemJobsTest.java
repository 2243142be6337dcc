/*
 * Drives the item screens end to end under Robolectric against a test backend started before each
 * test. One user posts an item through the same signed upload and configure calls the app makes,
 * and another user opens it from a feed row, a link or a grid cell. Each test then taps views and
 * dialog entries and checks both the screen and what the server now reports. The current user is
 * global state, and the tests rely on user(...) and User.setCurrentUser to decide who acts at each
 * step, so the order of those calls matters.
 */
package com.dranodex.gifboom.jobs;

import static com.dranodex.gifboom.jobs.FeedJobsTest.adapter;
import static com.dranodex.gifboom.jobs.FeedJobsTest.fragment;
import static com.dranodex.gifboom.jobs.FeedJobsTest.next;
import static com.dranodex.gifboom.jobs.FeedJobsTest.start;
import static com.dranodex.gifboom.jobs.FeedJobsTest.texts;
import static com.dranodex.gifboom.jobs.FeedJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodex.gifboom.FriendListActivity;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.ItemCommentsActivity;
import com.dranodex.gifboom.ItemDetailActivity;
import com.dranodex.gifboom.ItemReblogActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SignupActivity;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.fragments.ItemDetailFragment;
import com.dranodex.gifboom.fragments.ItemFragment;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.model.UploadHeaders;
import com.dranodex.gifboom.util.ItemCache;
import com.dranodex.gifboom.widget.GifWithProgressView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The item screens: open, play, like, likers, comments, reboom, more actions, login prompt. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

	/**
	 * Uploaded as the media of every item post() creates; the feed test compares the cached file
	 * with these exact bytes.
	 */
	static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

	/**
	 * Base address returned by TestBackend.start, used to build song URLs so the media player and
	 * the buy intent point at this backend.
	 */
	private String server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	/** Posts as the user a GIF with a song, storing the GIF in the upload store as the upload service does. */
	static Item post(User as, String body, String song) throws Exception {
		// Set first because the draft, the upload signature and the configure call all act as
		// whoever is current.
		User.setCurrentUser(as);
		Item draft = Item.createDraft();
		// The draft's media id keys both the signature request and the configure fields; for a
		// media id m1, width is sent as "[medias][m1]media[width]".
		String mediaId = draft.getPrimaryMedia().getMediaId(), media = "[medias][" + mediaId + "]media";
		Map<String, String> form = new HashMap<String, String>();
		form.put("media_id", mediaId);
		// getFull gives the URL, content type and Authorization value that the PUT below must
		// carry for the upload to be accepted.
		UploadHeaders target = ApiClient.getS3Signature(form).getFull();
		HttpURLConnection put = (HttpURLConnection) new URL(target.getUrl()).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.setRequestProperty("Content-Type", target.getContentType());
		put.setRequestProperty("Authorization", target.getAuthorization());
		OutputStream out = put.getOutputStream();
		out.write(GIF);
		out.close();
		// Asserting 200 here stops the test at a refused upload, instead of failing later on a
		// missing GIF.
		assertEquals(200, put.getResponseCode());
		// The map is reused for the configure call, so the signature's media_id field is dropped
		// first.
		form.clear();
		form.put(media + "[_id]", mediaId);
		form.put(media + "[width]", "160");
		form.put(media + "[height]", "120");
		// With a null song the item has no audio fields; otherwise the song base gets ".wav" for
		// the audio and ".html" for the source page, which the feed test checks against the player
		// and the buy intent.
		if (song != null) {
			form.put(media + "[audio_url]", song + ".wav");
			form.put(media + "[audio_track_name]", "Track");
			form.put(media + "[audio_artist_name]", "Artist");
			form.put(media + "[audio_source_url]", song + ".html");
		}
		form.put("item[body]", body);
		// Configuring the draft's id publishes it, and the server's copy of the item is returned.
		return ApiClient.configureItem(draft.getItemId(), form);
	}

	/**
	 * Opens the detail screen with a VIEW intent on the item's custom-scheme link, the route
	 * itemLinkLoadsTheItemFromTheServer checks in the manifest.
	 */
	static ItemDetailActivity openLink(Item item) throws Exception {
		return start(ItemDetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://items/" + item.getItemId())));
	}

	/**
	 * The fragment in the R.id.user_feeds container; tests check whether it is an ItemFragment or
	 * an ItemDetailFragment, depending on how the item was opened.
	 */
	static Fragment shown(Activity detail) {
		return ((ItemDetailActivity) detail).getSupportFragmentManager().findFragmentById(R.id.user_feeds);
	}

	/**
	 * Finds the view inside the shown fragment rather than the activity, and calls
	 * TestBackend.settle before returning so the assertions that follow see the result of the
	 * click.
	 */
	static View click(Activity detail, int id) throws Exception {
		View view = shown(detail).getView().findViewById(id);
		view.performClick();
		TestBackend.settle();
		return view;
	}

	/**
	 * Taps entry which of the latest alert dialog; in the item's more menu the tests use 0 to copy
	 * the link, 1 to flag and 2 to delete.
	 */
	static void choose(int which) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		TestBackend.settle();
	}

	static void confirm() throws Exception {
		// Presses the positive button of the latest dialog, the confirmation step that delete
		// actions need.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Passes only if getItem throws ApiException; a successful fetch fails with "still on the
	 * server", and any other exception propagates and fails the test.
	 */
	static void assertGone(Item item) throws Exception {
		try {
			ApiClient.getItem(item.getItemId());
			fail("still on the server");
		} catch (ApiException expected) {
		}
	}

	@Test
	public void feedRowOpensItemWithItsGifAndSong() throws Exception {
		String song = server + "/songs/1";
		User alice = user("alice");
		Item item = post(alice, "dancing", song);
		user("bob");
		// Bob follows alice so that her item is the first row of his home feed.
		ApiClient.followUser(alice.getId());
		GifBoomActivity home = start(GifBoomActivity.class, null);
		ListView list = (ListView) fragment(home, "FEED").getView().findViewById(R.id.items_listView);
		// Builds a fresh view for position 0 and clicks its thumbnail; next(home) then gives the
		// activity that click started.
		adapter(list).getView(0, null, list).findViewById(R.id.thumbnail_imageView).performClick();
		ItemDetailActivity detail = (ItemDetailActivity) next(home);
		assertTrue(shown(detail) instanceof ItemFragment);
		String screen = texts(shown(detail).getView());
		// Passing the whole screen text as the message shows what was there when a part is
		// missing.
		assertTrue(screen, screen.contains("dancing") && screen.contains(alice.getUsername()) && screen.contains("Track"));

		GifWithProgressView gif = (GifWithProgressView) shown(detail).getView().findViewById(R.id.item_gif_progress_view);
		File cached = new File(gif.getGifFilePath());
		// The GIF is cached under gif_cache, named by the item id, and must hold exactly the
		// uploaded bytes.
		assertTrue(cached.getPath().endsWith("gif_cache/" + item.getItemId() + ".gif"));
		assertTrue(Arrays.equals(GIF, Files.readAllBytes(cached.toPath())));

		final AtomicReference<ShadowMediaPlayer> player = new AtomicReference<ShadowMediaPlayer>();
		// The create listener captures the shadow of whatever player the app creates, so its state
		// can be read after the click.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(shadow));
		// Registers the ".wav" source with a 3000 ms duration and no preparation delay; without it
		// the shadow player has no media for that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song + ".wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		click(detail, R.id.play_button);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
		// The buy button opens the song's ".html" source page with a VIEW intent.
		click(detail, R.id.buy_button);
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(song + ".html", buy.getDataString());
	}

	@Test
	public void itemLinkLoadsTheItemFromTheServer() throws Exception {
		Item item = post(user("alice"), "linked", null);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://items/" + item.getItemId()));
		// First proves the manifest routes this link to ItemDetailActivity; openLink then starts
		// that activity directly.
		assertEquals(ItemDetailActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// Removing the item from ItemCache means the screen cannot take it from there, so the body
		// text must come from the server.
		ItemCache.getInstance().remove(item.getItemId());
		ItemDetailActivity detail = openLink(item);
		assertTrue(shown(detail) instanceof ItemFragment);
		assertTrue(texts(shown(detail).getView()).contains("linked"));
	}

	@Test
	public void likeAndUnlikeByButtonAndDoubleTapThenSeeLikers() throws Exception {
		Item item = post(user("alice"), "likeable", null);
		User bob = user("bob");
		ItemDetailActivity detail = openLink(item);
		// The likes counter shows the count as text and is checked after each toggle alongside the
		// server's state.
		TextView likes = (TextView) shown(detail).getView().findViewById(R.id.item_likes_button);
		click(detail, R.id.item_like_button);
		assertTrue(ApiClient.getItem(item.getItemId()).isLikedByMe());
		assertEquals("1", likes.getText().toString());
		click(detail, R.id.item_like_button);
		assertFalse(ApiClient.getItem(item.getItemId()).isLikedByMe());
		assertEquals("0", likes.getText().toString());

		View gif = shown(detail).getView().findViewById(R.id.item_gif_progress_view);
		// Each round sends two taps at the same point: down at t, up at t+20, down at t+60, up at
		// t+80.
		for (int twice = 0; twice < 2; twice++) { // a second double tap keeps the like
			long t = SystemClock.uptimeMillis();
			for (int i = 0; i < 2; i++) {
				gif.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, MotionEvent.ACTION_DOWN, 5, 5, 0));
				gif.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i + 20, MotionEvent.ACTION_UP, 5, 5, 0));
			}
			TestBackend.settle();
			// Still 1 after both rounds, so a double tap only likes and never unlikes.
			assertEquals(1, ApiClient.getItem(item.getItemId()).getLikesCount());
			assertEquals("1", likes.getText().toString());
		}

		// The likes counter opens FriendListActivity listing the likers, here only bob.
		click(detail, R.id.item_likes_button);
		FriendListActivity likers = (FriendListActivity) next(detail);
		ListView users = (ListView) likers.findViewById(R.id.users_listView);
		assertEquals(1, adapter(users).getCount());
		assertTrue(texts(adapter(users).getView(0, null, users)).contains(bob.getUsername()));
	}

	@Test
	public void commentReplyAndDeleteAComment() throws Exception {
		Item item = post(user("alice"), "talk about it", null);
		User bob = user("bob");
		ItemDetailActivity detail = openLink(item);
		click(detail, R.id.item_comment_button);
		ItemCommentsActivity comments = (ItemCommentsActivity) next(detail);
		View send = comments.findViewById(R.id.comment_send_button);
		// An empty send shows the error toast at once, with no settle, since no server call is
		// needed to reject it.
		send.performClick();
		assertEquals(string(R.string.error_no_comment_text), toast());
		EditText text = (EditText) comments.findViewById(R.id.comment_editText);
		text.setText("nice one");
		send.performClick();
		TestBackend.settle();
		assertEquals("nice one", ApiClient.getItem(item.getItemId()).getComments().get(0).getBody());
		// The field is cleared after a successful send.
		assertEquals("", text.getText().toString());
		text.setText("second thought");
		send.performClick();
		TestBackend.settle();
		ListView list = (ListView) comments.findViewById(R.id.comments_listView);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) { // the name menu offers delete on each own comment
			assertEquals(string(R.string.delete_comment), nameMenu(list, i)[2]);
		}
		// The last menu opened belongs to row 1 ("second thought"), so entry 2 deletes that
		// comment and "nice one" remains.
		choose(2);
		confirm();
		assertEquals("nice one", ApiClient.getItem(item.getItemId()).getComments().get(0).getBody());
		assertEquals(1, ApiClient.getItem(item.getItemId()).getCommentsCount());

		// Carol is neither the author nor the owner, so her name menu has only two entries and no
		// delete.
		user("carol"); // neither the author nor the item's owner
		ItemDetailActivity seen = openLink(item);
		click(seen, R.id.item_comment_button);
		ItemCommentsActivity other = (ItemCommentsActivity) next(seen);
		ListView others = (ListView) other.findViewById(R.id.comments_listView);
		assertEquals(2, nameMenu(others, 0).length);
		// Closes carol's menu so that no name menu is left open before the delete confirmation
		// below.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Back as bob on the first comments screen, which is still alive; row 0 is his own
		// comment, so reply inserts his own name.
		User.setCurrentUser(bob);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.comment_button).performClick();
		assertEquals("@" + bob.getUsername() + " ", text.getText().toString());
		// The row's own delete button also asks for confirmation before removing the last comment.
		row.findViewById(R.id.delete_button).performClick();
		confirm();
		assertEquals(0, ApiClient.getItem(item.getItemId()).getComments().size());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Taps the name on a comment row and gives the options of the menu it opens. */
	static CharSequence[] nameMenu(ListView list, int position) {
		// Builds a fresh row for the position and taps its name; the dialog stays open, so callers
		// either choose an entry or dismiss it.
		list.getAdapter().getView(position, null, list).findViewById(R.id.comment_username_textView).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
	}

	@Test
	public void reboomWithACaption() throws Exception {
		Item item = post(user("alice"), "worth sharing", null);
		user("bob");
		ItemDetailActivity detail = openLink(item);
		click(detail, R.id.item_reblog_button);
		ItemReblogActivity reboom = (ItemReblogActivity) next(detail);
		// The reboom screen shows the original item's body.
		assertTrue(texts(reboom.getWindow().getDecorView()).contains("worth sharing"));
		((EditText) reboom.findViewById(R.id.item_reblog_editText)).setText("so good");
		reboom.findViewById(R.id.item_reblog_button).performClick();
		TestBackend.settle();
		assertEquals(string(R.string.reboom_success), toast());
		assertTrue(reboom.isFinishing());
		// The newest home timeline entry is bob's reboom carrying the caption, and its original is
		// alice's item, whose reboom count is now 1.
		Item mine = ApiClient.getHomeTimeline(null).getData().get(0);
		assertEquals("so good", mine.getBody());
		assertEquals(item.getItemId(), mine.getOriginal().getItemId());
		assertEquals(1, ApiClient.getItem(item.getItemId()).getRetweetsCount());
	}

	/** A flagged item is hidden from whoever flagged it. */
	@Test
	public void moreActionsCopyLinkFlagAndDeleteOwnItem() throws Exception {
		User alice = user("alice");
		Item item = post(alice, "mine", null);
		user("bob");
		ItemDetailActivity detail = openLink(item);
		click(detail, R.id.item_more_button);
		// Entry 0 copies the share link, which ends with "/x/" followed by the item code.
		choose(0);
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getText().toString().endsWith("/x/" + item.getCode()));
		click(detail, R.id.item_more_button);
		// Entry 1 flags; as bob, the flagged item then no longer loads.
		choose(1);
		assertEquals(string(R.string.item_flagged), toast());
		assertGone(item);

		// As alice, the owner, entry 2 deletes after confirmation and closes the screen.
		User.setCurrentUser(alice);
		detail = openLink(item);
		click(detail, R.id.item_more_button);
		choose(2);
		confirm();
		assertEquals(string(R.string.item_deleted), toast());
		assertTrue(detail.isFinishing());
		assertGone(item);
	}

	/**
	 * Sets the user, opens the home feed and taps the Q&A part (llqa_row) of the first row rather
	 * than the thumbnail.
	 */
	static ItemDetailActivity openFirstRow(User as) throws Exception {
		User.setCurrentUser(as);
		GifBoomActivity home = start(GifBoomActivity.class, null);
		ListView list = (ListView) fragment(home, "FEED").getView().findViewById(R.id.items_listView);
		adapter(list).getView(0, null, list).findViewById(R.id.llqa_row).performClick();
		return (ItemDetailActivity) next(home);
	}

	/** Q&A rows pass the item's type and get ItemDetailFragment, whose tasks take the id alone. */
	@Test
	public void answerRowOpensDetailScreenWhereLikeFlagAndDeleteRun() throws Exception {
		User answerer = user("answerer");
		User asker = user("asker");
		// The asker follows the answerer so that the answer becomes the first row of the asker's
		// feed.
		ApiClient.followUser(answerer.getId());
		Map<String, String> form = new HashMap<String, String>();
		form.put("body", "why so?");
		form.put("users", answerer.getUsername());
		// Sent as the asker, addressed to the answerer by username.
		ApiClient.bulkCreateQuestions(form);
		User.setCurrentUser(answerer);
		Item question = ApiClient.getUnansweredQuestions(answerer.getId(), 1).getData().get(0);
		form.clear();
		form.put("item[question_id]", question.getItemId());
		form.put("item[body]", "because");
		// The answer is configured under the question's item id, with item[question_id] tying it
		// to the question.
		Item answer = ApiClient.configureItem(question.getItemId(), form);

		ItemDetailActivity detail = openFirstRow(asker);
		// Q&A rows show the question and the answer together in an ItemDetailFragment.
		assertTrue(shown(detail) instanceof ItemDetailFragment);
		String screen = texts(shown(detail).getView());
		assertTrue(screen, screen.contains("why so?") && screen.contains("because"));
		click(detail, R.id.item_like_button);
		// Like and unlike act on the answer item, not on the question.
		assertTrue(ApiClient.getItem(answer.getItemId()).isLikedByMe());
		click(detail, R.id.item_like_button);
		assertFalse(ApiClient.getItem(answer.getItemId()).isLikedByMe());
		click(detail, R.id.item_more_button);
		choose(1);
		assertEquals(string(R.string.item_flagged), toast());
		assertGone(answer);

		// The answerer opens the same answer from their own first row and deletes it.
		detail = openFirstRow(answerer);
		click(detail, R.id.item_more_button);
		choose(2);
		confirm();
		assertEquals(string(R.string.item_deleted), toast());
		assertTrue(detail.isFinishing());
		assertGone(answer);
	}

	@Test
	public void loggedOutActionsPromptForLogin() throws Exception {
		Item item = post(user("alice"), "popular", null);
		// Liked once before logging out, so the final count check starts from a known 1.
		ApiClient.likeItem(item.getItemId());
		// Logging out makes the home screen show the login bar and the popular grid.
		User.deleteCurrentUser();
		GifBoomActivity home = start(GifBoomActivity.class, null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_bar).getVisibility());
		GridView grid = (GridView) fragment(home, "popular_fragment").getView().findViewById(R.id.photos_gridview);
		int cell = 0;
		// Scans the popular grid for the cell holding this item, since its position is not fixed.
		while (!((Item) grid.getAdapter().getItem(cell)).getItemId().equals(item.getItemId())) {
			cell++;
		}
		grid.getAdapter().getView(cell, null, grid).findViewById(R.id.imageview_photo_item).performClick();
		ItemDetailActivity detail = (ItemDetailActivity) next(home);
		// Each of like, reboom and more shows the login toast and starts SignupActivity instead of
		// acting.
		for (int id : new int[] { R.id.item_like_button, R.id.item_reblog_button, R.id.item_more_button }) {
			click(detail, id);
			assertEquals(string(R.string.notify_login_first), toast());
			assertEquals(SignupActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}
		// The like count is unchanged, so none of these taps reached the server.
		assertEquals(1, ApiClient.getItem(item.getItemId()).getLikesCount());

		// Logged out, the comments screen still opens; only sending is blocked.
		click(detail, R.id.item_comment_button);
		ItemCommentsActivity comments = (ItemCommentsActivity) next(detail);
		((EditText) comments.findViewById(R.id.comment_editText)).setText("hi");
		comments.findViewById(R.id.comment_send_button).performClick();
		assertEquals(string(R.string.notify_login_first), toast());
		assertEquals(SignupActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, ApiClient.getItem(item.getItemId()).getCommentsCount());
	}

	@Test
	public void failuresShowErrorsAndKeepTheScreen() throws Exception {
		User alice = user("alice");
		Item item = post(alice, "going away", null);
		// Opening a link to a draft that was never configured shows generic_error.
		openLink(Item.createDraft());
		assertEquals(string(R.string.generic_error), toast());

		ItemDetailActivity detail = openLink(item);
		click(detail, R.id.item_comment_button);
		ItemCommentsActivity comments = (ItemCommentsActivity) next(detail);
		// Deleting the item behind the open comments screen makes the next send fail; the toast
		// shows and the typed text stays.
		ApiClient.deleteItem(item.getItemId());
		EditText text = (EditText) comments.findViewById(R.id.comment_editText);
		text.setText("too late");
		comments.findViewById(R.id.comment_send_button).performClick();
		TestBackend.settle();
		assertEquals(string(R.string.generic_error), toast());
		assertEquals("too late", text.getText().toString());

		// Deleting the already deleted item shows error_failed_to_delete_item, and the detail
		// screen stays open.
		click(detail, R.id.item_more_button);
		choose(2);
		confirm();
		assertEquals(string(R.string.error_failed_to_delete_item), toast());
		assertFalse(detail.isFinishing());
	}
}
