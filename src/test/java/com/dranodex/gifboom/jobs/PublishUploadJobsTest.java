/*
 * Covers the steps after export: picking music from a search screen, publishing with a category
 * and a Twitter share, and the background upload whose broadcasts update the home feed. Every test
 * starts the backend and signs up a poster. exportedItem builds what an export leaves: a thumbnail
 * and a one-frame GIF made by BitmapUtils.createGif, with state UPLOADING. Screen-to-screen
 * intents are taken from shadows and their results delivered by hand. The upload service is built
 * from the intent the app started, and its worker looper is drained so broadcasts, passed through
 * the ParcelledBroadcasts shadow, reach the feed adapter.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodex.gifboom.AddAudioActivity;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.PublishActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SearchMusicActivity;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.fragments.HomeFeedFragment;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.GifData;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Music;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.shadows.ParcelledBroadcasts;
import com.dranodex.gifboom.util.BitmapUtils;
import com.dranodex.gifboom.util.ItemArrayAdapter;
import com.dranodex.gifboom.util.GifProgressListener;
import com.dranodex.gifboom.util.UploadIntentService;
import com.dranodex.gifboom.util.UploadStatus;
import com.dranodex.gifboom.widget.AnimateDirection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Add music, publish and the background upload with its feed row (C9-C11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ParcelledBroadcasts.class)
public class PublishUploadJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Signed up fresh for each test; its id and authentication token are read and changed below.
	 */
	private User poster;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		poster = TestBackend.signup(TestBackend.uniqueName("poster"));
	}

	/** An item as the preview's export leaves it: thumbnail and GIF written, state UPLOADING. */
	private Item exportedItem() throws Exception {
		Item item = Item.createDraft();
		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.MAGENTA);
		String framePath = folder.newFile().getAbsolutePath();
		BitmapUtils.saveBitmap(frame, framePath);
		// The same bitmap is saved twice: once as the GIF's only source frame, once as the item's
		// thumbnail.
		BitmapUtils.saveBitmap(frame, item.getJpgPath(App.getAppContext()));
		GifData gif = new GifData();
		gif.setFrames(new ArrayList<String>(java.util.Collections.singletonList(framePath)));
		gif.setWidth(120);
		gif.setHeight(90);
		gif.setFrameDuration(100);
		gif.setDirection(AnimateDirection.FORWARD);
		gif.setCaption(item.getGifPath(App.getAppContext()));
		// createGif must report success; the progress callback does nothing, so the call only
		// matters for its result.
		assertTrue(BitmapUtils.createGif(gif, new GifProgressListener() {
			@Override
			public void onProgress(int progress) {
			}
		}));
		item.setGif(gif);
		// UPLOADING is the state an export leaves the item in, ready to be published.
		item.setState(UploadStatus.UPLOADING);
		return item;
	}

	private static ListView musicList(Activity search) {
		return (ListView) search.findViewById(R.id.music_listView);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void addMusicShowsTopSongsSearchesPreviewsAndRidesWithTheItem() throws Exception {
		Intent start = new Intent(App.getAppContext(), AddAudioActivity.class).putExtra("com.dranodex.gifboom.item", exportedItem());
		AddAudioActivity addAudio = Robolectric.buildActivity(AddAudioActivity.class, start).setup().get();
		addAudio.findViewById(R.id.add_audio_choose_button).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(addAudio).getNextStartedActivityForResult();
		assertEquals(SearchMusicActivity.class.getName(), choose.intent.getComponent().getClassName());

		SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, choose.intent).setup().get();
		TestBackend.settle();
		// With no query yet the list shows ten songs.
		assertEquals(10, musicList(search).getAdapter().getCount());

		View bar = search.getSupportActionBar().getCustomView();
		((EditText) bar.findViewById(R.id.search_editText)).setText("quiet harbors");
		bar.findViewById(R.id.search_button).performClick();
		TestBackend.settle();
		ListView list = musicList(search);
		// The query gives two results, and the second row is "Seven Second Summer".
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Seven Second Summer", ((TextView) row.findViewById(R.id.musicname_textView)).getText().toString());

		String preview = ((List<Music>) ReflectionHelpers.getField(list.getAdapter(), "musics")).get(1).getPreviewUrl();
		// The shadow media player only plays a source that has been registered; this one gets a
		// 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(2000, 0));
		row.findViewById(R.id.play_button).performClick();
		TestBackend.settle();
		Object playing = ReflectionHelpers.getField(list.getAdapter(), "playingHolder");
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(playing, "player")).isPlaying());
		// A second tap on the playing row stops playback and clears the adapter's playingHolder.
		row.findViewById(R.id.play_button).performClick();
		assertNull(ReflectionHelpers.getField(list.getAdapter(), "playingHolder"));

		// The playing row, reused for the other song while scrolling, plays that one on a tap.
		List<Music> musics = (List<Music>) ReflectionHelpers.getField(list.getAdapter(), "musics");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(musics.get(0).getPreviewUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Song 1 plays again on this row; getView then rebinds the same view to song 0. A tap now
		// must switch playback to song 0 through the same holder, whose player keeps playing.
		row.findViewById(R.id.play_button).performClick();
		TestBackend.settle();
		list.getAdapter().getView(0, row, list).findViewById(R.id.play_button).performClick();
		TestBackend.settle();
		assertSame(musics.get(0), ReflectionHelpers.getField(list.getAdapter(), "playingMusic"));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(playing, "player")).isPlaying());
		row.findViewById(R.id.play_button).performClick();
		assertNull(ReflectionHelpers.getField(list.getAdapter(), "playingHolder"));
		// Rebinds the row to position 1, so the choose tap below picks "Seven Second Summer".
		list.getAdapter().getView(1, row, list);

		row.findViewById(R.id.choose_button).performClick();
		assertTrue(search.isFinishing());
		// The search screen's result goes back to the audio screen under the same request intent.
		shadowOf(addAudio).receiveResult(choose.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(((TextView) addAudio.findViewById(R.id.add_audio_song_textView)).getText().toString().contains("Seven Second Summer"));

		addAudio.findViewById(R.id.camera_topbar_rightbutton).performClick();
		Intent publish = shadowOf(addAudio).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		Item item = publish.getParcelableExtra("com.dranodex.gifboom.item");
		assertEquals("Seven Second Summer", item.getPrimaryMedia().getAudioTrackName());
		// The chosen song's name and preview URL travel on the item's primary media to the publish
		// screen.
		assertEquals(preview, item.getPrimaryMedia().getAudioUrl());
	}

	private HomeFeedFragment feed(GifBoomActivity home) {
		return (HomeFeedFragment) home.getSupportFragmentManager().findFragmentByTag("FEED");
	}

	private static ItemArrayAdapter rows(HomeFeedFragment feed) {
		return ReflectionHelpers.getField(feed, "adapter");
	}

	/** Runs the service the app started on its worker thread, as Android would, and delivers its broadcasts. */
	private void runUpload(Intent service) throws Exception {
		// startCommand(0, 1) hands the intent to the service with start id 1; idling its private
		// worker looper runs the upload, and settle lets the resulting broadcasts reach the feed.
		UploadIntentService upload = Robolectric.buildService(UploadIntentService.class, service).create().startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(upload, "mServiceLooper")).idle();
		TestBackend.settle();
	}

	/** The upload the app started last (the app also starts other services). */
	private static Intent startedUpload() {
		Intent started, upload = null;
		// Every started service is drained and the last upload is kept, so a leftover earlier
		// start can't be taken for this one.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(UploadIntentService.class.getName())) {
				upload = started;
			}
		}
		assertNotNull(upload);
		return upload;
	}

	private static List<String> ids(List<Item> items) {
		List<String> ids = new ArrayList<String>();
		for (Item item : items) {
			ids.add(item.getItemId());
		}
		return ids;
	}

	@Test
	public void publishUploadsTheItemToTheTimelineAndFollowersFeeds() throws Exception {
		// The follow is made before the current user becomes the poster; the fan's home timeline
		// is checked at the end.
		User fan = TestBackend.signup(TestBackend.uniqueName("fan"));
		ApiClient.followUser(poster.getId());
		User.setCurrentUser(poster);
		// Saves the poster as the current user before the publish screen is opened.
		poster.saveToDisk();

		Item item = exportedItem();
		Intent start = new Intent(App.getAppContext(), PublishActivity.class).putExtra("com.dranodex.gifboom.item", item);
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, start).setup().get();
		((EditText) publish.findViewById(R.id.publish_editText)).setText("first loop #boom");
		publish.findViewById(R.id.publish_category).performClick();
		TestBackend.settle();
		DialogFragment picker = (DialogFragment) publish.getSupportFragmentManager().findFragmentByTag("CategoryPickerDialog");
		ListView categories = (ListView) picker.getDialog().findViewById(R.id.categories_list_view);
		// The first category is chosen; its label must be non-empty so it can be compared with the
		// uploaded category later.
		categories.performItemClick(null, 0, 0);
		String category = ((TextView) publish.findViewById(R.id.category_textView)).getText().toString();
		assertFalse(category.isEmpty());

		publish.findViewById(R.id.publish_share_twitter).performClick();
		Intent auth = shadowOf(publish).getNextStartedActivity();
		assertEquals(TwitterXAuthActivity.class.getName(), auth.getComponent().getClassName());
		// An OK result from the Twitter sign-in marks sharing as chosen, shown by the selected
		// icon.
		shadowOf(publish).receiveResult(auth, Activity.RESULT_OK, new Intent());
		assertTrue(publish.findViewById(R.id.share_twitter_imageView).isSelected());

		publish.findViewById(R.id.camera_topbar_rightbutton).performClick();
		// Next starts the upload service and returns to the home screen; the item it sends carries
		// "1" for the Twitter share.
		Intent service = startedUpload();
		Intent back = shadowOf(publish).getNextStartedActivity();
		assertEquals(GifBoomActivity.class.getName(), back.getComponent().getClassName());
		Item sent = service.getParcelableExtra("com.dranodex.gifboom.item");
		assertEquals("1", sent.getExtras().get("share_to_twitter"));

		// The home screen is built before the upload runs, so its feed adapter exists to receive
		// the upload's broadcasts.
		GifBoomActivity home = Robolectric.buildActivity(GifBoomActivity.class, back).setup().get();
		TestBackend.settle();
		ItemArrayAdapter rows = rows(feed(home));
		runUpload(service);

		List<Item> timeline = ApiClient.getUserTimeline(poster.getId(), null).getData();
		assertEquals(item.getItemId(), timeline.get(0).getItemId());
		assertEquals("first loop #boom", timeline.get(0).getBody());
		assertEquals(category, sent.getCategories().get(0).getName());
		assertTrue(ids(ApiClient.getCategoryFeed(sent.getCategories().get(0).getId())).contains(item.getItemId()));
		assertTrue(ids(rows.getItems().getData()).contains(item.getItemId()));
		Item shown = (Item) rows.getItem(0);
		assertEquals(item.getItemId(), shown.getItemId());
		// After a successful upload the row's state is NONE and no uploads remain pending.
		assertEquals(UploadStatus.NONE, shown.getState());
		assertTrue(UploadIntentService.getPendingUploads().isEmpty());

		// Switching to the fan shows the item reached a follower's home timeline.
		User.setCurrentUser(fan);
		assertTrue(ids(ApiClient.getHomeTimeline(null).getData()).contains(item.getItemId()));
	}

	@Test
	public void aFailedUploadShowsRetryAndCancelOnItsFeedRow() throws Exception {
		GifBoomActivity home = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();
		ItemArrayAdapter rows = rows(feed(home));
		ListView list = (ListView) feed(home).getView().findViewById(R.id.items_listView);

		Item item = exportedItem();
		Intent service = new Intent(App.getAppContext(), UploadIntentService.class).putExtra("com.dranodex.gifboom.item", item);
		String token = poster.getAuthenticationToken();
		// The expired token makes the backend refuse the upload, which leaves a failed row in the
		// feed.
		poster.setAuthenticationToken("expired");
		runUpload(service);
		Item failed = rows.findItemById(item.getItemId());
		assertNotNull(failed);
		assertTrue(failed.getState().isUploadFailed());
		// UPLOADING does not count as failed, so the check above really reflects the failure.
		assertFalse(UploadStatus.UPLOADING.isUploadFailed());
		View row = rows.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.feed_item_refresh_button).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.feed_item_cancel_button).getVisibility());

		// Retry starts the service again with the item.
		poster.setAuthenticationToken(token);
		// Retry starts the upload service again with the item; the real token was restored first,
		// so this run succeeds.
		row.findViewById(R.id.feed_item_refresh_button).performClick();
		Intent retry = startedUpload();
		runUpload(retry);
		assertEquals(item.getItemId(), ApiClient.getUserTimeline(poster.getId(), null).getData().get(0).getItemId());
		assertFalse(ids(UploadIntentService.getPendingUploads()).contains(item.getItemId()));

		// Cancel drops a failed row from the feed and from the pending uploads.
		Item other = exportedItem();
		poster.setAuthenticationToken("expired");
		// A copy of the first service intent carries the second item, and the expired token makes
		// this one fail too.
		runUpload(new Intent(service).putExtra("com.dranodex.gifboom.item", other));
		poster.setAuthenticationToken(token);
		int shown = rows.getCount();
		rows.getView(0, null, list).findViewById(R.id.feed_item_cancel_button).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.settle();
		assertEquals(shown - 1, rows.getCount());
		assertFalse(ids(UploadIntentService.getPendingUploads()).contains(other.getItemId()));
	}
}
