/*
 * Drives push handling end to end against a test backend that starts fresh for each test. A main
 * screen is built, and the service intent the app queued is replayed through GCMIntentService. The
 * result is then checked on the server, in preferences, in GCMRegistrar state and in the
 * notifications posted. runPushService is the shared step: every registration change or incoming
 * push must be followed by it before anything is asserted. deviceOnServer reads the current user's
 * token back over REST, and opens resolves a notification's pending intent to the screen it
 * launches.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.GCMIntentService;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.HttpMethod;
import com.dranodex.gifboom.util.RestClient;
import com.google.android.gcm.GCMRegistrar;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push: registration from the main screen, unregistration, and the notifications a push posts (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Base URL returned by TestBackend.start; deviceOnServer builds the user resource path on it.
	 */
	private String server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The database is reset before the backend starts, so registrations and messages stored by
		// an earlier test do not carry into this one.
		TestBackend.freshDatabase();
		server = TestBackend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the intent the push service last handed to the app's GCMIntentService, and lets its work finish. */
	private void runPushService() throws Exception {
		TestBackend.settle();
		// Takes the oldest started service not yet consumed; if none was queued this is null and
		// the next line fails with a NullPointerException rather than an assertion message.
		Intent intent = shadowOf(app).getNextStartedService();
		// Guards against replaying some other service the app started instead of the push handler.
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// startCommand passes the intent to onStartCommand with flags 0 and start id 1, which
		// hands it to the service's worker thread.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		// The intent is handled on the service's own thread, which stops the service when done.
		for (int i = 0; i < 1500 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		// A second settle lets work the service handed back to the backend or the app finish
		// before callers assert on it.
		TestBackend.settle();
	}

	/** The push id the server holds for the current user, or null. */
	private String deviceOnServer() throws Exception {
		// Reads the user record as /v1/users/<id> for whichever account is current when called.
		RestClient client = new RestClient(server + "/v1/users/" + User.getCurrentUser().getId());
		client.execute(HttpMethod.GET);
		// path returns a missing node for an absent field, and both missing and JSON null give
		// null here, so null means the server holds no push id.
		return ApiClient.mapper.readTree(client.getResponseBody()).path("device_token").getTextValue();
	}

	private ActivityController<GifBoomActivity> registeredMainScreen() throws Exception {
		// setup runs create, start and resume, which starts registration; the registration
		// callback only lands once runPushService replays it.
		ActivityController<GifBoomActivity> main = Robolectric.buildActivity(GifBoomActivity.class).setup();
		runPushService();
		return main;
	}

	@Test
	public void loggedInStartRegistersForPushAndUnregisterClearsIt() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("push"));
		registeredMainScreen();

		// The id GCMRegistrar holds locally after the callback; it must match both the server and
		// the deviceRegistrationID preference.
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertEquals(regId, deviceOnServer());
		assertEquals(regId, App.getPrefs().getString("deviceRegistrationID", null));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// Unregistering queues another service intent, so the unregistration callback also has to
		// be replayed before the server and preferences are checked.
		GCMRegistrar.unregister(app);
		runPushService();
		assertNull(deviceOnServer());
		assertNull(App.getPrefs().getString("deviceRegistrationID", null));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void loginSendsTheHeldIdForTheNewAccount() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("first"));
		ActivityController<GifBoomActivity> main = registeredMainScreen();
		String regId = GCMRegistrar.getRegistrationId(app);

		// The second signup becomes the current account while the screen built for the first one
		// is still alive.
		User second = TestBackend.signup(TestBackend.uniqueName("second"));
		main.get().sendBroadcast(new Intent("com.dranodex.gifboom.intent.login"));
		// Polls for up to 100 settles and stops as soon as the server holds a token for the new
		// current account.
		for (int i = 0; i < 100 && deviceOnServer() == null; i++) {
			TestBackend.settle();
		}

		// The login broadcast finishes the main screen as well as sending the held id for the new
		// account.
		assertTrue(main.get().isFinishing());
		assertEquals(second, User.getCurrentUser());
		assertEquals(regId, deviceOnServer());
	}

	@Test
	public void refusedIdUnregistersFromThePushService() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("refused"));
		// The first screen is closed after a successful registration, so the screen built below
		// starts with an id already held.
		registeredMainScreen().pause().stop().destroy();
		// From here on, the server refuses calls made with the current user's credentials.
		User.getCurrentUser().setAuthenticationToken("no-such-token");

		// The server refuses the held id and the app retries; closing the screen ends the retries and unregisters.
		final int[] failedTries = { 0 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Counts only UPDATE_UI broadcasts whose Status extra is 4; a missing extra reads
				// as 0 and is ignored.
				failedTries[0] += intent.getIntExtra("Status", 0) == 4 ? 1 : 0;
			}
		}, new IntentFilter("com.dranodex.gifboom.UPDATE_UI"));
		ActivityController<GifBoomActivity> main = Robolectric.buildActivity(GifBoomActivity.class).setup();
		// Idles the main looper each round so queued broadcasts reach the receiver; gives up after
		// about 30 seconds.
		for (int i = 0; i < 1500 && failedTries[0] == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one failed try is expected before the screen is closed.
		assertEquals(1, failedTries[0]);
		// The local registration survives the refusal until the screen goes away.
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		main.pause().stop().destroy();
		runPushService();
		// Once the unregistration is handled, the registrar's id is the empty string rather than
		// null.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	private void push(Intent payload) throws Exception {
		// setAction changes the payload in place and returns it; this is the action a delivered
		// push broadcast carries.
		app.sendBroadcast(payload.setAction("com.google.android.c2dm.intent.RECEIVE"));
		runPushService();
	}

	private List<Notification> notifications() {
		// Every notification posted during the test so far, in the order posted, so indexes grow
		// across pushes.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The intent a notification opens, and checks the screen it resolves to. */
	private Intent opens(Notification notification, String screen) {
		// The pending intent may hold a stack of intents; the last one is the screen shown on top.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		Intent intent = stack[stack.length - 1];
		// If nothing resolves, info is null and the test fails with a NullPointerException on the
		// next line.
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(screen, info.activityInfo.name);
		return intent;
	}

	@Test
	public void itemAndUserPushesPostNotificationsThatOpenThem() throws Exception {
		User ann = TestBackend.signup(TestBackend.uniqueName("ann"));
		Item item = TestBackend.post("pushed");
		push(new Intent().putExtra("item_id", item.getItemId()).putExtra("user_id", ann.getId())
				.putExtra("title", "GifBoom").putExtra("message", "bob liked your GIF"));

		List<Notification> posted = notifications();
		// A push with both item_id and user_id posts two notifications, the item's first and the
		// user's second.
		assertEquals(2, posted.size());
		assertEquals("GifBoom", shadowOf(posted.get(0)).getContentTitle().toString());
		assertEquals("bob liked your GIF", shadowOf(posted.get(0)).getContentText().toString());
		Intent itemLink = opens(posted.get(0), "com.dranodex.gifboom.ItemDetailActivity");
		assertEquals("phoenix://items/" + item.getItemId(), itemLink.getDataString());
		Intent userLink = opens(posted.get(1), "com.dranodex.gifboom.UserDetailActivity");
		assertEquals("phoenix://users/" + ann.getId(), userLink.getDataString());

		// Without title and message the notification still shows a prompt.
		push(new Intent().putExtra("user_id", ann.getId()));
		// The bare push adds a third notification, so it sits at index 2.
		assertEquals(3, notifications().size());
		Notification bare = notifications().get(2);
		assertEquals("", shadowOf(bare).getContentTitle().toString());
		assertEquals(app.getString(R.string.notify_select_to_view), shadowOf(bare).getContentText().toString());
	}

	@Test
	public void messagePushFetchesTheConversationThenOpensIt() throws Exception {
		User ann = TestBackend.signup(TestBackend.uniqueName("ann"));
		TestBackend.signup(TestBackend.uniqueName("bob"));
		// The message is sent by the account signed up last to the first account; the first
		// account is then made current and saved so the push is handled as its recipient.
		Message sent = ApiClient.postMessage(null, "hello ann", ann.getId(), null);
		User.setCurrentUser(ann);
		ann.saveToDisk();
		String conversation = sent.getConversationId();

		// collapse_key carries the conversation id, which the link and the local lookup below both
		// use.
		push(new Intent().putExtra("msg_id", sent.getId()).putExtra("collapse_key", conversation).putExtra("message", "bob: hello ann"));

		// Long.MAX_VALUE as the upper date bound loads every stored message in the conversation.
		List<Message> saved = DatabaseHelper.getInstance(app).loadMessages(conversation, new Date(Long.MAX_VALUE)).getData();
		assertEquals(1, saved.size());
		assertEquals("hello ann", saved.get(0).getBody());
		assertEquals(1, notifications().size());
		Intent link = opens(notifications().get(0), "com.dranodex.gifboom.ConversationDetailActivity");
		assertEquals("phoenix://messages/" + conversation, link.getDataString());
	}
}
