/*
 * Walks the settings area against a live test backend. Each test signs up a fresh account, then
 * reaches SettingsActivity either as a user would (openSettings) or by building it directly
 * (settings). Rows are tapped by visible title through tapRow, and the test checks the screen or
 * dialog each one starts. Child screens are built from the captured intent, driven through views,
 * menus and dialogs, and checked by reading the user back from the server, the current user,
 * preferences or stored authentications. NATIVE graphics mode makes Bitmap encode and decode real,
 * so the uploaded picture widths can be measured.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranodex.gifboom.AdvancedSettingsActivity;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.EditProfileActivity;
import com.dranodex.gifboom.FriendListActivity;
import com.dranodex.gifboom.GalleryActivity;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.LikesFeedActivity;
import com.dranodex.gifboom.NotificationSettingsActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SettingsActivity;
import com.dranodex.gifboom.SharingSettingsActivity;
import com.dranodex.gifboom.SubscriptionsListActivity;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.auth.FacebookAuthActivity;
import com.dranodex.gifboom.auth.SinaWeiboAuthActivity;
import com.dranodex.gifboom.auth.TumblrAuthActivity;
import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.BitmapUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings jobs (jobs.md E1-E8), started from the own profile tab's settings button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	/**
	 * The account signed up for this test; it stays the current user unless a test changes it.
	 */
	private User me;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// External storage is marked mounted so paths under the external directory, such as the
		// cache and the cover photo target, can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = TestBackend.signup(TestBackend.uniqueName("set"));
	}

	/** GifBoomActivity → SETTINGS tab (own profile) → settings button → SettingsActivity. */
	static SettingsActivity openSettings() throws Exception {
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		TestBackend.settle();
		main.findViewById(R.id.settings_button).performClick();
		// The settings button starts SettingsActivity with a plain start, and that intent is then
		// built.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
	}

	static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Taps the settings row titled with the string, as a user does; returns the screen it starts. */
	static Intent tapRow(Activity settings, int title) {
		// Rows are matched by their title text rather than by position, so reordering the list
		// does not break the tests.
		ListView list = (ListView) settings.findViewById(R.id.list_view_simple);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.textView1);
			// Disabled rows and rows without a textView1 are skipped; contentEquals compares the
			// string with whatever CharSequence the row holds.
			if (adapter.isEnabled(i) && text != null && settings.getString(title).contentEquals(text.getText())) {
				list.performItemClick(row, i, i);
				// Idling the main looper runs the click handler and anything it posts before the
				// started screen is read.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				// Null when the row opened a dialog or did work in place instead of starting a
				// screen.
				return shadowOf(settings).getNextStartedActivity();
			}
		}
		// No enabled row showed the title, so the test fails naming the string it looked for.
		throw new AssertionError("no row " + settings.getString(title));
	}

	private static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void everySettingsRowGoesWhereTheCodeSendsIt() throws Exception {
		SettingsActivity settings = openSettings();
		int[] friendRows = { R.string.find_facebook_friends, R.string.find_twitter_friends, R.string.find_contact_friends };
		for (int i = 0; i < friendRows.length; i++) {
			Intent friends = tapRow(settings, friendRows[i]);
			assertStarts(FriendListActivity.class, friends);
			// The three friend rows pass search_user 1, 2 and 3 in that order: Facebook, Twitter,
			// contacts.
			assertEquals(i + 1, friends.getIntExtra("com.dranodex.gifboom.search_user", 0));
		}
		assertStarts(EditProfileActivity.class, tapRow(settings, R.string.edit_profile));
		assertStarts(GalleryActivity.class, tapRow(settings, R.string.gifs_gallery));
		assertStarts(LikesFeedActivity.class, tapRow(settings, R.string.gifs_i_like));
		assertStarts(SharingSettingsActivity.class, tapRow(settings, R.string.sharing_settings));
		assertStarts(AdvancedSettingsActivity.class, tapRow(settings, R.string.advanced_settings));
		assertStarts(NotificationSettingsActivity.class, tapRow(settings, R.string.notification_settings));
		assertStarts(SubscriptionsListActivity.class, tapRow(settings, R.string.subscriptions));

		Intent mail = tapRow(settings, R.string.send_feedback);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The feedback body carries device details, including a Model line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nModel: "));

		int[] dialogRows = { R.string.change_cover_picture, R.string.change_profile_picture, R.string.logout };
		for (int row : dialogRows) {
			// These rows start nothing and open a dialog instead; each dialog is dismissed so the
			// next check sees a fresh one.
			assertNull(tapRow(settings, row));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void clearCacheDeletesTheAppCacheFolder() throws Exception {
		// A file two levels inside the app's cache folder, so deleting the folder must reach
		// nested files.
		File cached = new File(Environment.getExternalStorageDirectory(), "GifBoom/.cache/gif_cache/x.gif");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		SettingsActivity settings = settings();
		assertNull(tapRow(settings, R.string.clear_cache));
		TestBackend.settle();
		assertFalse(cached.exists());
		// The gif_cache folder itself is gone, and any dialog shown while clearing has closed.
		assertFalse(cached.getParentFile().exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editProfileFillsFromTheServerAndSavesThroughTheMenu() throws Exception {
		Map<String, String> elsewhere = new HashMap<String, String>();
		elsewhere.put("user[bio]", "set on the web");
		// The bio is changed on the server before the screen opens, so the form must show the
		// server's value.
		ApiClient.updateUserFields(me.getId(), elsewhere, null);
		Intent intent = tapRow(settings(), R.string.edit_profile);
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
		TestBackend.settle();
		assertEquals("set on the web", text(edit, R.id.text_bio));
		assertEquals(me.getUsername(), text(edit, R.id.text_username));
		assertEquals(me.getUsername() + "@example.com", text(edit, R.id.text_email));

		edit.findViewById(R.id.text_birthday).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(android.text.format.DateFormat.getMediumDateFormat(edit).format(new Date(90, 0, 1)), text(edit, R.id.text_birthday));
		((EditText) edit.findViewById(R.id.text_name)).setText("Renamed Person");
		((EditText) edit.findViewById(R.id.text_location)).setText("Lisbon");
		RoboMenu menu = new RoboMenu(edit);
		edit.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findItem(0)).click();
		TestBackend.settle();

		assertEquals(edit.getString(R.string.user_profile_updated), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		User server = ApiClient.getUserById(me.getId());
		assertEquals("Renamed Person", server.getName());
		assertEquals("Lisbon", server.getLocation());
		// The bio was never edited in the form and still holds the value set on the web.
		assertEquals("set on the web", server.getBio());
		assertEquals(new Date(90, 0, 1), server.getBirthday());
		assertEquals("Renamed Person", User.getCurrentUser().getName());
		// Saving the profile keeps the current user's authentication token.
		assertEquals(me.getAuthenticationToken(), User.getCurrentUser().getAuthenticationToken());
	}

	@Test
	public void theBirthdayPickerOpenAcrossARecreationLeavesTheFormWorking() throws Exception {
		Intent intent = tapRow(settings(), R.string.edit_profile);
		ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, intent).setup();
		TestBackend.settle();
		controller.get().findViewById(R.id.text_birthday).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Recreating while the picker is open must leave a form that loads and whose picker works
		// again.
		controller.recreate();
		TestBackend.settle();
		EditProfileActivity edit = controller.get();
		assertEquals(me.getUsername(), text(edit, R.id.text_username));
		edit.findViewById(R.id.text_birthday).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(android.text.format.DateFormat.getMediumDateFormat(edit).format(new Date(90, 0, 1)), text(edit, R.id.text_birthday));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static File photo(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid fill; only the saved file's dimensions matter to the scaling checks.
		bitmap.eraseColor(0xFF3366CC);
		file.getParentFile().mkdirs();
		BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
		return file;
	}

	private static Bitmap download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// decodeStream gives null for undecodable data, which would fail the width checks with
			// a NullPointerException; the stream is closed either way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/** Picks the dialog's entry and returns the request the settings screen then starts. */
	private static Intent choose(SettingsActivity settings, int row, int which) {
		// The row's own result is ignored, since these rows open a chooser dialog rather than a
		// screen.
		tapRow(settings, row);
		// Entry 0 picks from the library and entry 1 uses the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(settings).getNextStartedActivityForResult().intent;
	}

	@Test
	public void profilePictureFromTheLibraryAndCoverFromTheCameraAreUploadedScaled() throws Exception {
		SettingsActivity settings = settings();

		Intent pick = choose(settings, R.string.change_profile_picture, 0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File library = photo(new File(settings.getCacheDir(), "library.jpg"), 640, 480);
		// insertImage registers the file with the media store and returns a content URI, so the
		// app can query it as it would a gallery pick.
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(settings.getContentResolver(), library.getPath(), "library", null));
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		TestBackend.settle();
		String avatar = ApiClient.getUserById(me.getId()).getAvatar();
		assertNotNull(avatar);
		assertEquals(avatar, User.getCurrentUser().getAvatar());
		// The 640 × 480 library picture comes back from the server 200 pixels wide.
		assertEquals(200, download(avatar).getWidth());

		Intent camera = choose(settings, R.string.change_cover_picture, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file through EXTRA_OUTPUT, and that is where the
		// picture is written.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "GifBoom/.cache/cover.jpg"), shot);
		// The file is written where a camera app would save it, before the result comes back.
		photo(shot, 1200, 900);
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
		TestBackend.settle();
		String cover = ApiClient.getUserById(me.getId()).getCover();
		assertNotNull(cover);
		// The 1200 × 900 shot is uploaded 570 pixels wide, and the avatar set earlier is left
		// unchanged.
		assertEquals(570, download(cover).getWidth());
		assertEquals(avatar, ApiClient.getUserById(me.getId()).getAvatar());
		// The temporary camera file is deleted once the upload is done.
		assertFalse(shot.exists());
	}

	@Test
	public void aCameraThatWroteNoPictureShowsTheCameraError() throws Exception {
		SettingsActivity settings = settings();
		Intent camera = choose(settings, R.string.change_profile_picture, 1);
		// The camera wrote nothing, so a RESULT_OK alone has no picture to upload.
		assertFalse(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
		TestBackend.settle();
		assertEquals(settings.getString(R.string.error_cannot_take_camera), ShadowToast.getTextOfLatestToast());
		assertNull(ApiClient.getUserById(me.getId()).getAvatar());
	}

	@Test
	public void aPictureFromAnAppThatCannotBeQueriedUploadsNothing() throws Exception {
		SettingsActivity settings = settings();
		Intent pick = choose(settings, R.string.change_profile_picture, 0);
		// No provider answers this content URI, so nothing is uploaded and the settings screen
		// stays open.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/7")));
		TestBackend.settle();
		assertNull(ApiClient.getUserById(me.getId()).getAvatar());
		assertFalse(settings.isFinishing());
	}

	private static CheckBox box(Activity activity, int id) {
		return (CheckBox) activity.findViewById(id);
	}

	@Test
	public void notificationCheckBoxesSaveTheirFlagAndReadBack() throws Exception {
		Intent intent = tapRow(settings(), R.string.notification_settings);
		NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
		TestBackend.settle();
		// Notifications start enabled, so every box starts checked.
		assertTrue(box(screen, R.id.notify_me_likes_checkbox).isChecked());
		box(screen, R.id.notify_me_likes_checkbox).performClick();
		TestBackend.settle();
		box(screen, R.id.notify_me_messages_checkbox).performClick();
		TestBackend.settle();
		// a set bit turns that notification off: like 4, message 32
		assertEquals(4 | 32, ApiClient.getUserById(me.getId()).getNotificationSettings());

		box(screen, R.id.notify_me_messages_checkbox).performClick();
		TestBackend.settle();
		// Checking messages again clears its bit and leaves only the likes bit.
		assertEquals(4, ApiClient.getUserById(me.getId()).getNotificationSettings());
		// A newly built screen shows each box unchecked exactly where its bit is set.
		NotificationSettingsActivity again = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
		assertFalse(box(again, R.id.notify_me_likes_checkbox).isChecked());
		assertTrue(box(again, R.id.notify_me_messages_checkbox).isChecked());
		assertTrue(box(again, R.id.notify_me_comments_checkbox).isChecked());
	}

	@Test
	public void sharingLinksThroughTheAuthScreenAndUnlinksAfterAsking() throws Exception {
		Intent intent = tapRow(settings(), R.string.sharing_settings);
		SharingSettingsActivity sharing = Robolectric.buildActivity(SharingSettingsActivity.class, intent).setup().get();
		int[] boxes = { R.id.share_facebook_checkbox, R.id.share_twitter_checkbox, R.id.share_tumblr_checkbox, R.id.share_weibo_checkbox };
		Class<?>[] screens = { FacebookAuthActivity.class, TwitterXAuthActivity.class, TumblrAuthActivity.class, SinaWeiboAuthActivity.class };
		for (int i = 0; i < boxes.length; i++) {
			assertFalse(box(sharing, boxes[i]).isChecked());
			box(sharing, boxes[i]).performClick();
			// Each box starts its service's auth screen for a result instead of checking itself.
			assertStarts(screens[i], shadowOf(sharing).getNextStartedActivityForResult().intent);
			if (i > 1) {
				// For Tumblr and Weibo (i > 1) a cancelled result leaves the box unchecked; the
				// Facebook and Twitter requests are left unanswered here.
				shadowOf(sharing).receiveResult(new Intent(sharing, screens[i]), Activity.RESULT_CANCELED, null);
				assertFalse(box(sharing, boxes[i]).isChecked());
			}
		}

		// Twitter: sign in on its auth screen; the result comes back to the sharing screen
		Intent authIntent = new Intent(sharing, TwitterXAuthActivity.class);
		TwitterXAuthActivity auth = Robolectric.buildActivity(TwitterXAuthActivity.class, authIntent).setup().get();
		((EditText) auth.findViewById(R.id.auth_name)).setText(me.getUsername());
		((EditText) auth.findViewById(R.id.auth_password)).setText("tw-pass");
		auth.findViewById(R.id.auth_sign_in_button).performClick();
		assertTrue(auth.isFinishing());
		// The auth screen's result is handed back to the sharing screen, and that checks the
		// Twitter box.
		shadowOf(sharing).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		assertTrue(box(sharing, R.id.share_twitter_checkbox).isChecked());
		Authentication stored = Authentication.loadStored("twitter", me.getId());
		// The link is stored locally with a secret before the server is told.
		assertNotNull(stored.getSecret());
		TestBackend.settle(); // the auth screen handed the link to the server
		// The server now lists one friend under the stored unique id, showing the link reached it.
		assertEquals(1, ApiClient.getTwitterFriends(stored.getUniqueId()).getData().size());

		// unchecking asks first: "no" keeps the link
		box(sharing, R.id.share_twitter_checkbox).performClick();
		// Declining the confirmation keeps the box checked and the stored link.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(box(sharing, R.id.share_twitter_checkbox).isChecked());
		assertTrue(Authentication.isStored("twitter", me.getId()));
		// "yes" clears it here and on the server
		box(sharing, R.id.share_twitter_checkbox).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TestBackend.settle();
		assertFalse(box(sharing, R.id.share_twitter_checkbox).isChecked());
		assertFalse(Authentication.isStored("twitter", me.getId()));
		// Confirming removes the link locally and on the server, which then lists no friends under
		// that id.
		assertEquals(0, ApiClient.getTwitterFriends(stored.getUniqueId()).getData().size());
	}

	@Test
	public void advancedSettingsLoadTheUserAndSaveBothFlagsAndTheCameraRollChoice() throws Exception {
		Map<String, String> elsewhere = new HashMap<String, String>();
		// require_approval is set on the server before the screen opens, so the box must show the
		// server's value.
		elsewhere.put("user[require_approval]", "1");
		ApiClient.updateUserFields(me.getId(), elsewhere, null);
		Intent intent = tapRow(settings(), R.string.advanced_settings);
		AdvancedSettingsActivity screen = Robolectric.buildActivity(AdvancedSettingsActivity.class, intent).setup().get();
		TestBackend.settle();
		// The account section is shown once the user has loaded.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.advanced_settings_account).getVisibility());
		assertTrue(box(screen, R.id.require_approval_checkbox).isChecked());
		assertTrue(box(screen, R.id.public_messages_checkbox).isChecked());

		box(screen, R.id.public_messages_checkbox).performClick();
		TestBackend.settle();
		User server = ApiClient.getUserById(me.getId());
		// Toggling public messages saves only that flag on the server; approval stays on.
		assertFalse(server.isPublicPm());
		assertTrue(server.isRequireApproval());
		box(screen, R.id.require_approval_checkbox).performClick();
		TestBackend.settle();
		assertFalse(ApiClient.getUserById(me.getId()).isRequireApproval());
		// The current user is updated along with the server.
		assertFalse(User.getCurrentUser().isRequireApproval());

		// The camera-roll choice is kept only in local preferences, so it changes at once without
		// any server round trip.
		assertFalse(App.getPrefs().getBoolean("save_to_camera_roll", false));
		box(screen, R.id.save_to_camera_roll_checkbox).performClick();
		assertTrue(App.getPrefs().getBoolean("save_to_camera_roll", false));
	}
}
