/*
 * Drives the app's feed screens end to end under Robolectric against a test backend, and every
 * test creates its own users and posts under fresh names. The static helpers carry the shared
 * flow: user and post put data on the server, start builds an activity and lets the backend
 * answer, and next follows the intent a screen started. Then adapter, row, text and texts read
 * back what a list or grid would draw. post and postSong switch the current User as a side effect,
 * so tests set the user they act as again before the calls that depend on it. rebuildView is also
 * used by the gallery tests.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.ItemDetailActivity;
import com.dranodex.gifboom.LikesFeedActivity;
import com.dranodex.gifboom.SearchActivity;
import com.dranodex.gifboom.SettingsActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SearchFeedActivity;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.fragments.BaseFeedFragment;
import com.dranodex.gifboom.fragments.TagFeedFragment;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.UploadIntentService;
import com.dranodex.gifboom.util.UploadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Feeds and explore: home feed, explore grid, search, hashtag feed, likes feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one talks to a started backend; no test relies on
		// another's data, since every name goes through TestBackend.uniqueName.
		TestBackend.start();
	}

	static User user(String base) throws Exception {
		// Signs up under a unique name built from base, so repeated "alice" or "bob" accounts in
		// different tests never clash.
		return TestBackend.signup(TestBackend.uniqueName(base));
	}

	static Item post(User as, String body, String category) throws Exception {
		// Makes as the current user, so the draft and the configure call below act as that user;
		// later code that acts as someone else must set the user again.
		User.setCurrentUser(as);
		Item draft = Item.createDraft();
		// Media fields are keyed by the draft's primary media id, e.g. for a media id m the width
		// goes under "[medias][m]media[width]".
		String media = "[medias][" + draft.getPrimaryMedia().getMediaId() + "]media";
		Map<String, String> form = new HashMap<String, String>();
		form.put(media + "[_id]", draft.getPrimaryMedia().getMediaId());
		form.put(media + "[width]", "160");
		form.put(media + "[height]", "120");
		form.put("item[body]", body);
		// A null category leaves the field out entirely, so the item is sent with no category.
		if (category != null) {
			form.put("categories", category);
		}
		// Returns the item as the server configured it; tests compare it by id or body.
		return ApiClient.configureItem(draft.getItemId(), form);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume; settle then lets the
		// requests fired on start answer before the test looks at the screen.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestBackend.settle();
		return activity;
	}

	/** Starts the screen that the given one just asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity consumes the recorded intent, so a second call on the same
		// activity sees the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// The class is taken from the intent's component, so this follows explicit intents only.
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static Fragment fragment(Activity activity, String tag) {
		// Returns null when no fragment carries that tag, which makes the callers' getView()
		// throw.
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Builds a fragment's view again, as a return from the back stack does: detached, then attached. */
	static void rebuildView(Activity activity, String tag) {
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		Fragment shown = fm.findFragmentByTag(tag);
		// Each commit is run at once with executePendingTransactions, so on return the old view is
		// gone and a new one built; callers must look their views up again.
		fm.beginTransaction().detach(shown).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(shown).commit();
		fm.executePendingTransactions();
	}

	static Adapter adapter(AdapterView<?> view) {
		// A ListView with header or footer views wraps its adapter; unwrapping lets positions
		// index the items, so row 0 is the first item and not a header.
		Adapter a = view.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static Item row(AdapterView<?> view, int i) {
		// Assumes the adapter's items are Item objects; other rows throw a ClassCastException
		// here.
		return (Item) adapter(view).getItem(i);
	}

	/** Builds the options menu as the window does, then taps the item. */
	static void menu(Activity activity, int id) throws Exception {
		RoboMenu menu = new RoboMenu(activity);
		// onCreatePanelMenu fills the fake menu as the window would and onPreparePanel runs the
		// prepare step; an id absent from the menu makes the click below throw.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		((RoboMenuItem) menu.findItem(id)).click();
		// Settles so the requests the tapped item started have answered before the test reads the
		// screen.
		TestBackend.settle();
	}

	/** The visible texts of a view tree, one a line. */
	static String texts(View view) {
		// INVISIBLE and GONE views are skipped with all their children, so hidden placeholders
		// never count.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Each TextView adds its text and a newline, e.g. a row with a name and a body gives
		// "name\nbody\n"; children follow in layout order.
		String found = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		// The instanceof check in the condition also guards the cast: plain views end the loop at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found += texts(((ViewGroup) view).getChildAt(i));
		}
		return found;
	}

	/** The row as the list draws it. */
	static TextView text(AdapterView<?> list, int i, int id) {
		// Passing null as the recycled view makes the adapter build a fresh row for position i.
		return (TextView) adapter(list).getView(i, null, list).findViewById(id);
	}

	@Test
	public void homeFeedShowsFollowedNewestFirstPagesOlderAndRefreshes() throws Exception {
		User alice = user("alice");
		// Twenty-one posts are one more than the first page takes: the list first holds 20 of them
		// plus the pending upload, 21 rows.
		for (int i = 0; i < 21; i++) {
			post(alice, "home " + i, null);
		}
		// carol's post checks that only followed users reach the home feed.
		post(user("carol"), "not followed", null);
		User bob = user("bob");
		ApiClient.followUser(alice.getId());
		// A draft marked UPLOADING in the service's pending list is expected at the top of the
		// feed, above the server items.
		Item pending = Item.createDraft();
		pending.setState(UploadStatus.UPLOADING);
		UploadIntentService.getPendingUploads().add(pending);
		// The pending list is reached statically and outlives this test, so the finally block
		// takes the draft out whatever the asserts do.
		try {
			GifBoomActivity activity = start(GifBoomActivity.class, null);
			BaseFeedFragment feed = (BaseFeedFragment) fragment(activity, "FEED");
			ListView list = (ListView) feed.getView().findViewById(R.id.items_listView);
			assertEquals(21, adapter(list).getCount());
			assertSame(pending, row(list, 0));
			assertEquals("home 20", row(list, 1).getBody());
			// Checks the row as drawn, not only the data behind it.
			assertEquals("home 20", text(list, 1, R.id.item_body_textView).getText().toString());

			// Selecting the last row and reporting an idle scroll makes the feed load the next
			// page; it holds the one post left, "home 0", giving 1 pending + 21 posts = 22 rows.
			list.setSelection(list.getCount() - 1);
			TestBackend.settle();
			feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			TestBackend.settle();
			assertEquals(22, adapter(list).getCount());
			assertEquals("home 0", row(list, 21).getBody());

			// post made alice current, so bob is set back before menu item 101; after it the
			// newest post sits right under the pending draft.
			post(alice, "home newest", null);
			User.setCurrentUser(bob);
			menu(activity, 101);
			assertEquals("home newest", row(list, 1).getBody());
		} finally {
			UploadIntentService.getPendingUploads().remove(pending);
		}
	}

	/** An item of as with a song, or with no media when song is null. */
	private static Item postSong(User as, String song) throws Exception {
		User.setCurrentUser(as);
		Item draft = Item.createDraft();
		String media = "[medias][" + draft.getPrimaryMedia().getMediaId() + "]media";
		Map<String, String> form = new HashMap<String, String>();
		// With a null song no media fields are sent, giving an item with no media at all.
		if (song != null) {
			form.put(media + "[_id]", draft.getPrimaryMedia().getMediaId());
			form.put(media + "[audio_url]", "http://songs.example/" + song + ".m4a");
			form.put(media + "[audio_track_name]", song);
			// Registers the song's URL with the shadow player as 2000 ms long with no preparation
			// delay, so playing it in a row finds a known source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://songs.example/" + song + ".m4a"),
					new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
		// The body is the song name, or "no picture" for the item without media.
		form.put("item[body]", song == null ? "no picture" : song);
		return ApiClient.configureItem(draft.getItemId(), form);
	}

	/** The row at position drawn into view, when the list would reuse it: the row it showed has the same view type. */
	private static View reuse(AdapterView<?> list, int shown, View view, int position) {
		// Mimics ListView recycling: the old row is handed back only when both positions share a
		// view type, otherwise a new row is built; e.g. from the answer at 3 to the song at 2 the
		// types differ.
		Adapter rows = adapter(list);
		return rows.getView(position, rows.getItemViewType(shown) == rows.getItemViewType(position) ? view : null, list);
	}

	@Test
	public void homeFeedRowsReusedWhileScrollingShowAndPlayTheirOwnItem() throws Exception {
		User bob = user("bob");
		User.setCurrentUser(user("amy"));
		Map<String, String> ask = new HashMap<String, String>();
		ask.put("users", bob.getUsername());
		ask.put("body", "Why?");
		// amy asks bob a question; bob then answers it through configureItem on the question's
		// item id, which puts a Q&A item in the feed.
		ApiClient.bulkCreateQuestions(ask);
		User.setCurrentUser(bob);
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("item[question_id]", ApiClient.getUnansweredQuestions(bob.getId(), 1).getData().get(0).getItemId());
		answer.put("item[body]", "Because.");
		ApiClient.configureItem(answer.get("item[question_id]"), answer);
		// Newest first the feed holds the no-media item at 0, "second" at 1, "first" at 2 and the
		// answer at 3, four rows in all.
		postSong(bob, "first");
		postSong(bob, "second");
		postSong(bob, null);
		GifBoomActivity activity = start(GifBoomActivity.class, null);
		ListView list = (ListView) fragment(activity, "FEED").getView().findViewById(R.id.items_listView);
		assertEquals(4, adapter(list).getCount());

		// Scrolling up from the answer: its Q&A row is not reused for a feed row.
		View row = reuse(list, 3, adapter(list).getView(3, null, list), 2);
		assertEquals("first", text(list, 2, R.id.musicName_textView).getText().toString());
		// Starts "first" on this row before the row is handed to another position.
		row.findViewById(R.id.play_button).performClick();
		TestBackend.settle();
		// The playing row now shows the second song, whose play starts it.
		row = reuse(list, 2, row, 1);
		// Play on the reused row must start row 1's media, not resume the song it showed before.
		row.findViewById(R.id.play_button).performClick();
		TestBackend.settle();
		// playingMedia, playingHolder and player are private fields read by reflection, so
		// renaming them breaks this test.
		assertSame(row(list, 1).getPrimaryMedia(), ReflectionHelpers.getField(adapter(list), "playingMedia"));
		Object playing = ReflectionHelpers.getField(adapter(list), "playingHolder");
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(playing, "player")).isPlaying());
		// An item with no media keeps none of the song row's controls.
		row = reuse(list, 1, row, 0);
		assertEquals(View.GONE, row.findViewById(R.id.play_button).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.musicName_textView).getVisibility());
	}

	@Test
	public void hashtagLinkOpensTagFeed() throws Exception {
		String tag = TestBackend.uniqueName("tag");
		User alice = user("alice");
		// Only the first post carries the tag, so the tag feed must show exactly one item.
		post(alice, "look #" + tag, null);
		post(alice, "other", null);
		GifBoomActivity activity = start(GifBoomActivity.class, null);
		ListView list = (ListView) fragment(activity, "FEED").getView().findViewById(R.id.items_listView);
		// Row 1 is the tagged post; "other" was posted later and sits at row 0.
		TextView body = text(list, 1, R.id.item_body_textView);
		// The body must be Spanned with exactly one URLSpan, the hashtag's.
		URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
		assertEquals(1, links.length);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL()));
		// Resolving through the package manager checks that SearchFeedActivity's intent filter
		// matches the link, not only that a URL was built.
		assertEquals(SearchFeedActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);

		SearchFeedActivity tagFeed = start(SearchFeedActivity.class, intent);
		assertEquals("#" + tag, tagFeed.getSupportActionBar().getTitle());
		ListView results = (ListView) fragment(tagFeed, "search_tag_fragment").getView().findViewById(R.id.items_listView);
		assertEquals(1, adapter(results).getCount());
		assertEquals("look #" + tag, row(results, 0).getBody());

		// a new tag handed to the shown feed, as the search screen hands its keyword
		String other = TestBackend.uniqueName("tag");
		// Posted after the tag feed loaded, so only a new load with the new tag can show it.
		post(alice, "more #" + other, null);
		TagFeedFragment feed = (TagFeedFragment) fragment(tagFeed, "search_tag_fragment");
		// onLoadFailed receives the new tag and onLoadComplete follows; after settling, row 0 is
		// the post with the new tag.
		feed.onLoadFailed(other);
		feed.onLoadComplete();
		TestBackend.settle();
		assertEquals("more #" + other, row(results, 0).getBody());
	}

	/**
	 * Category id sent in the "categories" field; the explore tests expect items with it under
	 * navigation item 4.
	 */
	static final String PETS = "5089ac05f61e7b2d08000005";

	static boolean shows(AdapterView<?> grid, Item item) {
		// Compares item ids over every row, so it holds whatever objects the adapter returns; cost
		// grows with the grid size.
		for (int i = 0; i < adapter(grid).getCount(); i++) {
			if (row(grid, i).getItemId().equals(item.getItemId())) {
				return true;
			}
		}
		return false;
	}

	static GifBoomActivity explore() throws Exception {
		// Clicks the second tab (index 1) of the main screen, whose fragment the tests find as
		// "EXPLORE", and settles so its grid has loaded.
		GifBoomActivity activity = start(GifBoomActivity.class, null);
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		TestBackend.settle();
		return activity;
	}

	@Test
	public void exploreShowsPopularFeaturedLatestAndCategoryGrids() throws Exception {
		User alice = user("alice");
		// bob below likes liked and rebooms reboomed; pets only gets the category.
		Item liked = post(alice, "liked", null), reboomed = post(alice, "reboomed", null), pets = post(alice, "pets", PETS);
		user("bob");
		ApiClient.likeItem(liked.getItemId());
		ApiClient.retweetItem(reboomed.getItemId(), new HashMap<String, String>());
		GifBoomActivity activity = explore();
		GridView grid = (GridView) fragment(activity, "EXPLORE").getView().findViewById(R.id.photos_gridview);
		// The first grid holds the liked item but not the reboomed one.
		assertTrue(shows(grid, liked));
		assertFalse(shows(grid, reboomed));

		ActionBar bar = activity.getSupportActionBar();
		// Each selection reloads the same grid view: item 1 holds reboomed but not liked, item 2
		// all three, item 4 the category item without liked.
		bar.setSelectedNavigationItem(1);
		TestBackend.settle();
		assertTrue(shows(grid, reboomed));
		assertFalse(shows(grid, liked));
		bar.setSelectedNavigationItem(2);
		TestBackend.settle();
		assertTrue(shows(grid, liked) && shows(grid, reboomed) && shows(grid, pets));
		bar.setSelectedNavigationItem(4);
		TestBackend.settle();
		assertTrue(shows(grid, pets));
		assertFalse(shows(grid, liked));

		// The first cell, drawn fresh, opens the detail screen for that cell's item through the
		// "com.dranodex.gifboom.itemid" extra.
		adapter(grid).getView(0, null, grid).findViewById(R.id.imageview_photo_item).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(row(grid, 0).getItemId(), open.getStringExtra("com.dranodex.gifboom.itemid"));
	}

	/** The action bar's category list. */
	static Spinner spinner(View view) {
		// Depth-first search that checks children before the view itself and returns the first
		// Spinner found, or null when the tree has none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Spinner found = spinner(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof Spinner ? (Spinner) view : null;
	}

	@Test
	public void aCategoryPickedWhileALoadRunsIsLoadedAfterIt() throws Exception {
		User alice = user("alice");
		Item liked = post(alice, "liked", null), pets = post(alice, "pets", PETS);
		user("bob");
		ApiClient.likeItem(liked.getItemId());
		GifBoomActivity activity = explore();
		GridView grid = (GridView) fragment(activity, "EXPLORE").getView().findViewById(R.id.photos_gridview);
		// Every AsyncTask goes to this executor, which only queues the task, so the test decides
		// when each load's background part runs.
		final List<Runnable> loads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable load) {
				loads.add(load);
			}
		});
		try {
			activity.getSupportActionBar().setSelectedNavigationItem(2);
			// Idling the main looper lets the selection start its load, which lands in loads.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, loads.size());
			loads.remove(0).run(); // fetched; the result waits for the main thread
			Spinner categories = spinner(activity.getWindow().getDecorView());
			// Picks position 4 by calling the listener directly while the first load's result
			// still waits on the main thread.
			categories.getOnItemSelectedListener().onItemSelected(categories, null, 4, 4);
			// Alternates draining the main looper and running queued loads until none are left;
			// the later pick must get its own load after the first one ends.
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (loads.isEmpty()) {
					break;
				}
				loads.remove(0).run();
			}
		} finally {
			// Clears the override even when an assert fails, so later tests run AsyncTasks
			// normally.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The later pick wins: the grid holds the category item, not the earlier list.
		assertTrue(shows(grid, pets));
		assertFalse(shows(grid, liked));
	}

	@Test
	public void searchFindsGifsByTagAndUsersByName() throws Exception {
		String word = TestBackend.uniqueName("zebra");
		// The fan's username contains word, so the user search for it is expected to find only
		// this account.
		User fan = TestBackend.signup(word + "fan");
		Item tagged = post(user("poster"), "a #" + word + " gif", null);
		// post made the poster current, so this untagged post is also the poster's and checks that
		// untagged posts are left out.
		post(User.getCurrentUser(), "another gif", null);
		User.setCurrentUser(fan);
		GifBoomActivity activity = explore();
		// Menu item 202 starts the search screen, which next then opens as the system would.
		menu(activity, 202);
		SearchActivity search = (SearchActivity) next(activity);
		View bar = search.getSupportActionBar().getCustomView();
		((EditText) bar.findViewById(R.id.search_editText)).setText("#" + word);
		bar.findViewById(R.id.search_button).performClick();
		TestBackend.settle();
		ListView gifs = (ListView) fragment(search, "search_feed_fragment").getView().findViewById(R.id.items_listView);
		assertEquals(1, adapter(gifs).getCount());
		assertEquals(tagged.getItemId(), row(gifs, 0).getItemId());

		// The users button switches the same keyword to the user search fragment.
		search.findViewById(R.id.search_users_button).performClick();
		TestBackend.settle();
		ListView users = (ListView) fragment(search, "user_search_fragment").getView().findViewById(R.id.users_listView);
		assertEquals(1, adapter(users).getCount());
		// The user row is drawn fresh and its visible texts searched for the fan's name.
		assertTrue(texts(adapter(users).getView(0, null, users)).contains(fan.getUsername()));
	}

	@Test
	public void likesFeedFromSettingsShowsTheGifsILike() throws Exception {
		Item liked = post(user("alice"), "liked one", null);
		post(User.getCurrentUser(), "not liked", null);
		// bob posts his own item and, as the current user, likes only "liked one".
		post(user("bob"), "my own", null);
		ApiClient.likeItem(liked.getItemId());
		SettingsActivity settings = start(SettingsActivity.class, null);
		ListView list = (ListView) settings.findViewById(R.id.list_view_simple);
		int pos = 0;
		// Finds the settings row whose visible text holds "GIFs I Like"; the loop has no bound, so
		// a missing row makes it run past the adapter's end.
		while (!texts(list.getAdapter().getView(pos, null, list)).contains("GIFs I Like")) {
			pos++;
		}
		// Clicks by position with no view; the id passed equals the position.
		list.performItemClick(null, pos, pos);
		LikesFeedActivity likes = (LikesFeedActivity) next(settings);
		ListView items = (ListView) fragment(likes, "likes_feed_fragment").getView().findViewById(R.id.items_listView);
		assertEquals(1, adapter(items).getCount());
		assertEquals("liked one", row(items, 0).getBody());
	}

	@Test
	public void emptyResultsShowPlaceholdersAndKeepTheGrid() throws Exception {
		Item item = post(user("alice"), "something", null);
		// alice likes her own post, so the explore grid has something while the newcomer,
		// following nobody, gets an empty home feed.
		ApiClient.likeItem(item.getItemId());
		user("newcomer");
		GifBoomActivity activity = start(GifBoomActivity.class, null);
		assertTrue(texts(fragment(activity, "FEED").getView()).contains(activity.getString(R.string.no_items_in_feed)));
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		TestBackend.settle();

		GridView grid = (GridView) fragment(activity, "EXPLORE").getView().findViewById(R.id.photos_gridview);
		// The grid must show at least one item before the switch below.
		int shown = adapter(grid).getCount();
		assertTrue(shown > 0);
		// Navigation item 6 is expected to bring no items, and the grid then keeps the count it
		// had instead of clearing.
		activity.getSupportActionBar().setSelectedNavigationItem(6);
		TestBackend.settle();
		assertEquals(shown, adapter(grid).getCount());

		menu(activity, 202);
		SearchActivity search = (SearchActivity) next(activity);
		View bar = search.getSupportActionBar().getCustomView();
		((EditText) bar.findViewById(R.id.search_editText)).setText(TestBackend.uniqueName("nothing"));
		// Searches for a unique word that no post carries.
		bar.findViewById(R.id.search_button).performClick();
		TestBackend.settle();
		assertTrue(texts(fragment(search, "search_feed_fragment").getView()).contains(search.getString(R.string.no_items_in_search)));
	}
}
