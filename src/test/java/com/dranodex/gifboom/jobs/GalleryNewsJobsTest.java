/*
 * Covers the news tab's two web views and the local gallery of saved GIFs, each test with its own
 * started backend. News tests make a user with a follow and a like waiting, start the main screen,
 * and drive the web views' client callbacks by hand. They check the unread badge, the stored news
 * mark and the request the page makes. Gallery tests write draft files, save them to the gallery,
 * open it through settings and open a cell for a result, passing the result back by hand. The
 * default time zone and the video-capable flag outlast a test, so the tests put them back.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.GalleryActivity;
import com.dranodex.gifboom.GalleryItemActivity;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.PublishActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SettingsActivity;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.AppPrefs;
import com.dranodex.gifboom.util.BitmapUtils;
import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.StorageUtils;
import com.dranodex.gifboom.util.UploadStatus;
import com.dranodex.gifboom.widget.FeedWebView;
import com.dranodex.gifboom.widget.GifWebView;
import com.dranodex.gifboom.widget.GifWithProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The NEWS tab (jobs.md B12) and the local gallery reached from settings (B14). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryNewsJobsTest {

	/**
	 * Base URL returned by the backend's start, used to check and fetch the news page's URL.
	 */
	private String server;
	/**
	 * Captured when the test instance is built, before a test changes it; TimeZone.setDefault
	 * affects the whole JVM, so it is restored after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		// Marks external storage as mounted so the gallery folder under it can be written and
		// listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	// ---- news

	private static String fetch(String url, Map<String, String> headers) throws Exception {
		// Sends the same headers the web view sent, so the server answers as it would the page.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		for (Map.Entry<String, String> h : headers.entrySet()) {
			c.setRequestProperty(h.getKey(), h.getValue());
		}
		InputStream in = c.getInputStream();
		try {
			// "\\A" as delimiter makes the whole stream a single token, the full HTML; an empty
			// body would make next() throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** A user with a post that another user follows and likes: two news for the user. */
	private User userWithNews(String otherName) throws Exception {
		// me signs up and posts; the follow and like below come after the second signup, giving me
		// two news.
		User me = TestBackend.signup(TestBackend.uniqueName("news"));
		Item post = TestBackend.post("my gif");
		TestBackend.signup(otherName);
		ApiClient.followUser(me.getId());
		ApiClient.likeItem(post.getItemId());
		// me is made current again and saved to disk, so the main screen started next runs as me.
		User.setCurrentUser(me);
		me.saveToDisk();
		return me;
	}

	private static FeedWebView feed(GifBoomActivity main, int index) {
		// Index 0 is the following page and index 1 the "you" page, as the tests' visibility
		// checks show.
		return (FeedWebView) ((FrameLayout) main.findViewById(R.id.webviews_container)).getChildAt(index);
	}

	@Test
	public void newsTabLoadsTheServersPageThenClearsTheBadgeAndStoresTheMark() throws Exception {
		String other = TestBackend.uniqueName("liker");
		User me = userWithNews(other);
		// Moves the default zone off the JVM's own before the screen starts, so the since value in
		// the URL must match DateParser's formatting under this zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();
		TextView bubble = (TextView) main.findViewById(R.id.news_bubble_textView);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// One follow plus one like give the badge "2".
		assertEquals("2", bubble.getText().toString());

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Tab 3 holds the news; the "you" page shows first and the following page is hidden.
		FeedWebView you = feed(main, 1);
		assertEquals(View.VISIBLE, you.getVisibility());
		assertEquals(View.GONE, feed(main, 0).getVisibility());
		ShadowWebView page = shadowOf(you);
		String url = page.getLastLoadedUrl();
		// The URL carries a locale, show=me and since= the stored news mark as DateParser formats
		// it.
		assertTrue(url, url.startsWith(server + "/v1/feed/activity.html?locale=") && url.contains("&show=me&since="));
		assertTrue(url, url.endsWith("&since=" + DateParser.format(AppPrefs.getNewsSince())));
		// Token and client version go as extra headers on the load; the fetch below sends them
		// again.
		assertEquals(me.getAuthenticationToken(), page.getLastAdditionalHttpHeaders().get("X-USER-AUTHENTICATION-TOKEN"));
		assertEquals(App.getVersionName(), page.getLastAdditionalHttpHeaders().get("X-CLIENT-VERSION"));
		// what the web view is served for that request
		String html = fetch(url, page.getLastAdditionalHttpHeaders());
		assertTrue(html, html.contains("@" + other + "</a> liked") && html.contains("started following you"));

		// the page loads on the refresh button, this time to its end
		page.performSuccessfulPageLoadClientCallbacks();
		// Only onCreatePanelMenu runs here before item 401 is clicked, and the main looper is
		// idled rather than the backend settled.
		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(401)).click();
		shadowOf(Looper.getMainLooper()).idle();
		// A complete load of the you page hides the badge and stores now as the news mark, checked
		// to within a minute; the server then counts no new activity since it.
		assertTrue(you.isLoaded());
		assertEquals(View.INVISIBLE, bubble.getVisibility());
		assertTrue(System.currentTimeMillis() - AppPrefs.getNewsSince().getTime() < 60000);
		assertEquals(0, (int) ApiClient.getNewActivityCount(AppPrefs.getNewsSince()));
	}

	@Test
	public void onlyACompleteYouPageClearsTheBadgeAndNewsLinksOpenTheAppsScreens() throws Exception {
		User me = userWithNews(TestBackend.uniqueName("liker"));
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		TextView bubble = (TextView) main.findViewById(R.id.news_bubble_textView);
		FeedWebView following = feed(main, 0), you = feed(main, 1);

		// The following button swaps which web view shows and loads the following page.
		main.findViewById(R.id.news_following_button).performClick();
		assertEquals(View.VISIBLE, following.getVisibility());
		assertEquals(View.GONE, you.getVisibility());
		assertTrue(shadowOf(following).getLastLoadedUrl().contains("&show=following&since="));
		WebViewClient followingClient = shadowOf(following).getWebViewClient();
		// A full load of the following page leaves the badge alone: only the you page clears it.
		followingClient.onPageStarted(following, "x", null);
		followingClient.onPageFinished(following, "x");
		assertTrue(following.isLoaded());
		assertEquals(View.VISIBLE, bubble.getVisibility());

		WebViewClient client = shadowOf(you).getWebViewClient();
		client.onPageStarted(you, "x", null);
		assertTrue(you.isLoading());
		// An error (-2, host lookup) between start and finish leaves the you page not loaded, so
		// the badge stays and the news mark stays at 0.
		client.onReceivedError(you, -2, "host lookup", "x");
		client.onPageFinished(you, "x");
		assertFalse(you.isLoading());
		assertFalse(you.isLoaded());
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(0, AppPrefs.getNewsSince().getTime());

		// The server's own page stays in the web view, while a phoenix: link is taken out and
		// started as an ACTION_VIEW intent with the same URL.
		assertFalse(client.shouldOverrideUrlLoading(you, server + "/v1/feed/activity.html"));
		assertTrue(client.shouldOverrideUrlLoading(you, "phoenix://users/" + me.getId()));
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("phoenix://users/" + me.getId(), link.getDataString());
	}

	// ---- local gallery

	/** Saves a finished draft into the gallery as the export and upload do; returns its files. */
	private static Item savedGif(boolean withVideo) throws Exception {
		Item draft = Item.createDraft();
		// The GIF file holds a short text with the draft id, not image data, so each copy is
		// unique and the byte comparisons below can tell files apart.
		write(draft.getGifPath(App.getAppContext()), "GIF89a-" + draft.getItemId());
		// A real 64 by 48 JPG from SettingsJobsTest.photo.
		SettingsJobsTest.photo(new File(draft.getJpgPath(App.getAppContext())), 64, 48);
		// Without withVideo no MP4 is written, and the item screen then shows the GIF.
		if (withVideo) {
			write(draft.getMp4Path(App.getAppContext()), "mp4-" + draft.getItemId());
		}
		// Puts the draft into the gallery folder; the draft is returned so tests can compare files
		// by its paths.
		BitmapUtils.saveToGallery(draft);
		return draft;
	}

	private static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static GalleryActivity openGallery() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// tapRow returns the intent the gifs_gallery row of settings starts, and the gallery is
		// built from it as the system would.
		Intent intent = SettingsJobsTest.tapRow(settings, R.string.gifs_gallery);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		TestBackend.settle();
		return gallery;
	}

	/** Taps the grid cell; returns the request it starts. */
	private static Intent openCell(GalleryActivity gallery, int position) {
		GridView grid = (GridView) gallery.findViewById(R.id.photos_gridview);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageview_photo_item).performClick();
		// The gallery starts the item screen for a result, so the intent comes from
		// getNextStartedActivityForResult.
		return shadowOf(gallery).getNextStartedActivityForResult().intent;
	}

	@Test
	public void galleryListsSavedGifsPlaysOneAndDeletesIt() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("gal"));
		savedGif(true);
		File galleryDir = StorageUtils.getGalleryDir();
		// The gallery lives in GifBoom/gallery on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "GifBoom/gallery"), galleryDir);
		// An empty folder under the first name and a folder named notes sit beside the saved GIF's
		// folder; opening the gallery deletes the first, keeps the second and lists neither.
		File empty = new File(galleryDir, "0123456789abcdef0123456789abcdef"), other = new File(galleryDir, "notes");
		assertTrue(empty.mkdirs() && other.mkdirs());

		GalleryActivity gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.photos_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertFalse(empty.exists());
		assertTrue(other.exists());

		// the fragment's view is built again (detached and attached): the new grid shows the items too
		FeedJobsTest.rebuildView(gallery, "gallery_fragment");
		TestBackend.settle();
		// The rebuild made a new grid view, so it is looked up again.
		grid = (GridView) gallery.findViewById(R.id.photos_gridview);
		assertEquals(1, grid.getAdapter().getCount());

		Intent open = openCell(gallery, 0);
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<GalleryItemActivity> shown = Robolectric.buildActivity(GalleryItemActivity.class, open).setup();
		GalleryItemActivity item = shown.get();
		VideoView video = (VideoView) item.findViewById(R.id.item_videoView);
		assertEquals(View.VISIBLE, video.getVisibility());
		// The video sits in the item's own folder inside the gallery folder.
		File dir = new File(shadowOf(video).getVideoPath()).getParentFile();
		assertEquals(galleryDir, dir.getParentFile());
		assertTrue(video.isPlaying());

		// A video the device cannot play gives way to the GIF when the screen comes back.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		GifWithProgressView.setCapableOfVideoView(true); // the flag is kept across tests
		// Pausing and resuming is when the screen switches to the GIF view.
		shown.pause().resume();
		assertEquals(View.VISIBLE, item.findViewById(R.id.item_gifView).getVisibility());
		assertFalse(video.isPlaying());

		// Delete removes the item's folder, shows a toast and finishes with result code
		// fifthRequestCode.
		item.findViewById(R.id.delete_button).performClick();
		assertEquals(item.getString(R.string.gallery_item_deleted), ShadowToast.getTextOfLatestToast());
		assertFalse(dir.exists());
		assertTrue(item.isFinishing());
		assertEquals(AppConfig.fifthRequestCode, shadowOf(item).getResultCode());
		// Robolectric does not deliver results by itself, so the result goes back to the gallery
		// by hand; the gallery then reloads and shows its empty view.
		shadowOf(gallery).receiveResult(open, shadowOf(item).getResultCode(), null);
		TestBackend.settle();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_items_view).getVisibility());
	}

	@Test
	public void aGalleryGifWithoutVideoPlaysAsGifAndIsSharedAgainIntoPublish() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("gal"));
		Item saved = savedGif(false);
		GalleryActivity gallery = openGallery();
		GalleryItemActivity item = Robolectric.buildActivity(GalleryItemActivity.class, openCell(gallery, 0)).setup().get();
		GifWebView gif = (GifWebView) item.findViewById(R.id.item_gifView);
		assertEquals(View.VISIBLE, gif.getVisibility());
		assertEquals("file://" + gif.getGifPath(), shadowOf(gif).getLastLoadedUrl());
		assertArrayEquals(Files.readAllBytes(new File(saved.getGifPath(item)).toPath()), Files.readAllBytes(new File(gif.getGifPath()).toPath()));

		// Share starts PublishActivity with a new draft as a parcelable extra.
		item.findViewById(R.id.share_button).performClick();
		Intent publish = shadowOf(item).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		Item draft = publish.getParcelableExtra("com.dranodex.gifboom.item");
		// The new draft is UPLOADING with a new id, a copy of the GIF and a JPG, and no MP4 since
		// the saved item had none; no toast is shown.
		assertEquals(UploadStatus.UPLOADING, draft.getState());
		assertFalse(saved.getItemId().equals(draft.getItemId()));
		assertArrayEquals(Files.readAllBytes(new File(gif.getGifPath()).toPath()), Files.readAllBytes(new File(draft.getGifPath(item)).toPath()));
		assertTrue(new File(draft.getJpgPath(item)).exists());
		assertFalse(new File(draft.getMp4Path(item)).exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
