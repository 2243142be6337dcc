package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.LoginActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SettingsActivity;
import com.dranodex.gifboom.SignupActivity;
import com.dranodex.gifboom.SignupEmailActivity;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.WebviewActivity;
import com.dranodex.gifboom.auth.FacebookAuthActivity;
import com.dranodex.gifboom.auth.SinaWeiboAuthActivity;
import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import org.codehaus.jackson.JsonFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, login, logout, forgot password, and what the main screen does on start (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private String server;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
	}

	/** Builds the activity the app started last, checking it is the expected screen. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static SignupActivity signupScreen() {
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		main.findViewById(R.id.continue_login_button).performClick();
		return open(main, SignupActivity.class);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	private static boolean userFileExists() {
		return RuntimeEnvironment.getApplication().getFileStreamPath("current_user_x.json").exists();
	}

	private static void assertLoggedInScreen(GifBoomActivity screen) {
		assertEquals(View.GONE, screen.findViewById(R.id.login_bar).getVisibility());
		assertEquals(5, ((TabHost) screen.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
	}

	@Test
	public void signUpByEmailSavesTheUserAndRestartsTheMainScreen() throws Exception {
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		main.findViewById(R.id.continue_login_button).performClick();
		SignupActivity signup = open(main, SignupActivity.class);
		signup.findViewById(R.id.login_button).performClick();
		SignupEmailActivity form = open(signup, SignupEmailActivity.class);
		String name = TestBackend.uniqueName("mail");
		type(form, R.id.username_editText, name);
		type(form, R.id.email_editText, name + "@example.com");
		type(form, R.id.password_editText, "secret1");
		form.findViewById(R.id.signup_button).performClick();
		TestBackend.settle();

		User user = User.getCurrentUser();
		assertEquals(name, user.getUsername());
		assertTrue(userFileExists());
		assertEquals(user.getId(), ApiClient.login(name + "@example.com", "secret1").getId());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(main.isFinishing());
		assertLoggedInScreen(open(form, GifBoomActivity.class));
		assertLoggedInScreen(open(main, GifBoomActivity.class));
	}

	@Test
	public void refusedSignUpShowsTheServersMessage() throws Exception {
		String taken = TestBackend.signup(TestBackend.uniqueName("taken")).getUsername();
		User.deleteCurrentUser();
		SignupEmailActivity form = Robolectric.buildActivity(SignupEmailActivity.class).setup().get();
		type(form, R.id.username_editText, taken);
		type(form, R.id.email_editText, "other" + taken + "@example.com");
		type(form, R.id.password_editText, "secret1");
		form.findViewById(R.id.signup_button).performClick();
		TestBackend.settle();

		assertEquals("Username has already been taken.", dialogMessage());
		assertFalse(User.isLoggedIn());
		assertFalse(userFileExists());
	}

	@Test
	public void logInByUsernameSurvivesARestart() throws Exception {
		User account = TestBackend.signup(TestBackend.uniqueName("login"));
		User.deleteCurrentUser();
		SignupActivity signup = signupScreen();
		signup.findViewById(R.id.login_button).performClick();
		SignupEmailActivity form = open(signup, SignupEmailActivity.class);
		form.findViewById(R.id.login_button).performClick();
		assertTrue(form.isFinishing());
		LoginActivity login = open(form, LoginActivity.class);
		type(login, R.id.email_editText, account.getUsername());
		type(login, R.id.password_editText, "secret-" + account.getUsername());
		login.findViewById(R.id.login_button).performClick();
		TestBackend.settle();

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertLoggedInScreen(open(login, GifBoomActivity.class));
		User.setCurrentUser(null);
		assertEquals(account.getId(), User.getCurrentUser().getId());
		assertNotNull(User.getCurrentUser().getAuthenticationToken());
	}

	/** Reads the saved user as a restart does, on a thread of its own, so a read that never ends fails. */
	private static User loadSavedUser() throws Exception {
		final User[] loaded = new User[1];
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				loaded[0] = User.loadCurrentUserFromDisk();
			}
		});
		reader.setDaemon(true);
		reader.start();
		reader.join(10000);
		assertFalse("still reading the user file", reader.isAlive());
		return loaded[0];
	}

	@Test
	public void anEmptyUserFileReadsAsLoggedOutAndAUserWithoutCreationDateIsSaved() throws Exception {
		new FileOutputStream(RuntimeEnvironment.getApplication().getFileStreamPath("current_user_x.json")).close();
		assertNull(loadSavedUser());

		User user = User.fromJson(new JsonFactory().createJsonParser(
				"{\"_id\":\"u1\",\"username\":\"nodate\",\"authentication_token\":\"t1\"}"));
		user.saveToDisk();
		assertEquals("nodate", loadSavedUser().getUsername());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		User account = TestBackend.signup(TestBackend.uniqueName("wrong"));
		User.deleteCurrentUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email_editText, account.getUsername());
		type(login, R.id.password_editText, "not-the-password");
		login.findViewById(R.id.login_button).performClick();
		TestBackend.settle();

		assertEquals("Invalid username or password.", dialogMessage());
		assertFalse(User.isLoggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Signs in on the auth screen the sign-up screen started and hands its result back. */
	private static void signInWith(SignupActivity signup, Class<? extends Activity> auth, String name) {
		Intent request = shadowOf(signup).getNextStartedActivityForResult().intent;
		assertEquals(auth.getName(), request.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(auth, request).setup().get();
		type(screen, R.id.auth_name, name);
		type(screen, R.id.auth_password, "pw");
		screen.findViewById(R.id.auth_sign_in_button).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(signup).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void signUpWithFacebookTakesTheProfileName() throws Exception {
		SignupActivity signup = signupScreen();
		String name = TestBackend.uniqueName("fay");
		signup.findViewById(R.id.signup_with_facebook_button).performClick();
		signInWith(signup, FacebookAuthActivity.class, "Fay " + name);
		TestBackend.settle();

		User user = User.getCurrentUser();
		assertEquals("Fay" + name, user.getUsername());
		assertTrue(userFileExists());
		assertEquals(user.getUsername(), ApiClient.getUserById(user.getId()).getUsername());
		assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
		assertLoggedInScreen(open(signup, GifBoomActivity.class));
		// The sign-up's registrar registers the device for push on behalf of the new account.
		assertEquals(user.getId(), App.getPrefs().getString("accountName", null));
	}

	@Test
	public void signUpWithTwitterTakesTheScreenNameAndFindsTheAccountAgain() throws Exception {
		String name = TestBackend.uniqueName("tw");
		SignupActivity signup = signupScreen();
		signup.findViewById(R.id.signup_with_twitter_button).performClick();
		signInWith(signup, TwitterXAuthActivity.class, name);
		TestBackend.settle();
		User first = User.getCurrentUser();
		assertEquals(name, first.getUsername());
		assertEquals(name, ApiClient.getUserById(first.getId()).getUsername());

		// A second sign-up through the same Twitter account logs that account in again.
		User.deleteCurrentUser();
		signup = signupScreen();
		signup.findViewById(R.id.signup_with_twitter_button).performClick();
		signInWith(signup, TwitterXAuthActivity.class, name);
		TestBackend.settle();
		assertEquals(first.getId(), User.getCurrentUser().getId());
	}

	@Test
	public void weiboResultSignsUpThroughItsBranch() throws Exception {
		// No control of the sign-up screen starts the Weibo screen; its result branch is driven here.
		SignupActivity signup = signupScreen();
		signup.startActivityForResult(new Intent(signup, SinaWeiboAuthActivity.class), AppConfig.fourthRequestCode);
		signInWith(signup, SinaWeiboAuthActivity.class, TestBackend.uniqueName("wb"));
		TestBackend.settle();

		User user = User.getCurrentUser();
		assertTrue(user.getUsername().startsWith("weibo"));
		assertEquals(user.getUsername(), ApiClient.getUserById(user.getId()).getUsername());
	}

	@Test
	public void cancelledSocialSignInShowsTheFailureToast() {
		SignupActivity signup = signupScreen();
		signup.findViewById(R.id.signup_with_facebook_button).performClick();
		Intent request = shadowOf(signup).getNextStartedActivityForResult().intent;
		shadowOf(signup).receiveResult(request, Activity.RESULT_CANCELED, null);

		assertEquals(signup.getString(R.string.failed_to_signup), ShadowToast.getTextOfLatestToast());
		assertFalse(User.isLoggedIn());
	}

	@Test
	public void forgotPasswordOpensThePasswordPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgot_password_button).performClick();

		assertTrue(login.isFinishing());
		WebviewActivity page = open(login, WebviewActivity.class);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(server + "/users/password/new", url);
		Scanner html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(html.next().contains("Reset your password"));
		html.close();
	}

	@Test
	public void logOutFromSettingsDropsTheUserAndShowsTheLoginBar() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("bye"));
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		TestBackend.settle();
		main.findViewById(R.id.settings_button).performClick();
		SettingsActivity settings = open(main, SettingsActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.list_view_simple);
		ListAdapter rows = list.getAdapter();
		int logout = -1;
		for (int i = 0; i < rows.getCount() && logout < 0; i++) {
			View row = rows.getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.textView1);
			if (label != null && settings.getString(R.string.logout).equals(label.getText().toString())) {
				logout = i;
			}
		}
		list.performItemClick(null, logout, logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.settle();

		assertFalse(userFileExists());
		assertFalse(User.isLoggedIn());
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
		GifBoomActivity restarted = open(main, GifBoomActivity.class);
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.login_bar).getVisibility());
		assertEquals(View.GONE, restarted.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void newsBadgeShowsTheServersCount() throws Exception {
		User ann = TestBackend.signup(TestBackend.uniqueName("ann"));
		Item item = TestBackend.post("news");
		TestBackend.signup(TestBackend.uniqueName("bob"));
		ApiClient.likeItem(item.getItemId());
		User.setCurrentUser(ann);
		ann.saveToDisk();

		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();
		TextView bubble = (TextView) main.findViewById(R.id.news_bubble_textView);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("1", bubble.getText().toString());

		main.setNewsBubbleCount(150);
		assertEquals("99+", bubble.getText().toString());
		main.clearNewsBubble();
		assertEquals(View.INVISIBLE, bubble.getVisibility());
		// Marked as seen: the next count asks only for news after now.
		main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.news_bubble_textView).getVisibility());
	}

	@Test
	public void startMigratesTheOldGalleryAndKeepsTheFirstRunDate() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		long firstRun = App.getPrefs().getLong("firstRunDate", 0);
		assertTrue(firstRun > 0);
		String key = "0123456789abcdef0123456789abcdef";
		File old = new File(StorageUtils.getHiddenGalleryDir(), key);
		assertTrue(old.mkdirs());
		new FileOutputStream(new File(old, "full.gif")).close();
		new FileOutputStream(new File(old, "thumb.jpg")).close();

		app.onCreate();
		File gif = null;
		for (int i = 0; i < 200 && gif == null; i++) {
			Thread.sleep(20);
			File[] dirs = StorageUtils.getGalleryDir().listFiles();
			for (File dir : dirs) {
				if (new File(dir, key + ".jpg").exists()) {
					gif = new File(dir, key + ".gif");
				}
			}
		}
		assertNotNull(gif);
		assertTrue(gif.exists());
		assertFalse(new File(old, "full.gif").exists());
		for (int i = 0; i < 200 && !new File(StorageUtils.getGalleryDir(), ".nomedia").exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue(new File(StorageUtils.getGalleryDir(), ".nomedia").exists());
		assertEquals(firstRun, App.getPrefs().getLong("firstRunDate", 0));

		// From version 2.0.1 on the old gallery is left alone.
		App.getPrefs().edit().putString("version", "2.4.0").commit();
		new FileOutputStream(new File(old, "full.gif")).close();
		new FileOutputStream(new File(old, "thumb.jpg")).close();
		app.onCreate();
		Thread.sleep(100);
		assertTrue(new File(old, "full.gif").exists());
	}
}
