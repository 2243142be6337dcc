/*
 * Drives the app's people screens under Robolectric against a local test backend. Each test signs
 * up users through TestBackend and opens a screen by deep link or by following the intent the
 * previous screen started. It then clicks views and calls TestBackend.settle before reading the UI
 * or querying ApiClient, so that background requests have finished. The tests rely on the latest
 * signup being the acting user, so the order of signups decides who the viewer is, and login
 * switches users partway through. The helpers at the end chain screens, turn user lists into id
 * lists for comparison and look up the reports the backend recorded.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.dranodex.gifboom.ConversationDetailActivity;
import com.dranodex.gifboom.FriendListActivity;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.LoginActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SettingsActivity;
import com.dranodex.gifboom.SignupActivity;
import com.dranodex.gifboom.SubscriptionsListActivity;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.TopUsersActivity;
import com.dranodex.gifboom.UserDetailActivity;
import com.dranodex.gifboom.auth.FacebookAuthActivity;
import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.fragments.MessagesFragment;
import com.dranodex.gifboom.fragments.UserDetailFragment;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.model.UserRelationship;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.UserArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import signin.SignInService;

/** People jobs: profiles, follow, subscribe, requests, block and report, user lists, top users, find friends. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * Exact reason text that the app sends with a report. reported() matches it, together with the
	 * reporter and target ids, against the backend's recorded reports.
	 */
	private static final String REASON = "Reported from Android. Reason not implemented yet.";

	/**
	 * Runs before every test, so each one starts with the backend up. Tests keep their accounts
	 * apart with uniqueName, so they do not depend on one another's data.
	 */
	@Before
	public void startServer() throws Exception {
		TestBackend.start();
	}

	// ---- profiles

	@Test
	public void aLinkOpensAProfileWithCountsPlaceholderCoverAndItems() throws Exception {
		// The poster makes both posts while it is the latest signup, and then the viewer signs up
		// last. The profile is therefore seen by someone other than its owner, which is why the
		// relation button shows and the settings button and approval bar stay hidden.
		User poster = TestBackend.signup(TestBackend.uniqueName("poster"));
		TestBackend.post("one");
		TestBackend.post("two");
		TestBackend.signup(TestBackend.uniqueName("viewer"));

		UserDetailActivity activity = openProfile(poster);

		assertEquals(poster.getUsername(), text(activity, R.id.displayName_textView));
		assertEquals("2", text(activity, R.id.gifs_count_textView));
		assertEquals("0", text(activity, R.id.followers_count_textView));
		assertNotNull(((ImageView) activity.findViewById(R.id.cover_photo_imageView)).getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relation_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settings_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.approve_layout).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.items_listView);
		// The adapter also counts header and footer rows, so they are subtracted. Two posts give
		// 2.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void anUnknownUserShowsTheDeletedToast() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("viewer"));
		// The id in this deep link belongs to no signed-up account, so loading the profile fails
		// and the screen reports the user as deleted.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://users/nosuchuser0000"));
		Robolectric.buildActivity(UserDetailActivity.class, link).setup();
		TestBackend.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_user_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFifthTabIsTheOwnProfileLeadingToSettingsAndSubscriptions() throws Exception {
		User star = TestBackend.signup(TestBackend.uniqueName("star"));
		User me = TestBackend.signup(TestBackend.uniqueName("me"));
		// me is the latest signup, so me is the one subscribing to star. The subscriptions list
		// reached later must therefore show exactly star.
		ApiClient.subscribeUser(star.getId());

		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		// Tab index 4 is the fifth tab. The second settle lets the profile that the tab switch
		// loads arrive before its views are read.
		TestBackend.settle();

		assertEquals(me.getUsername(), text(main, R.id.displayName_textView));
		assertEquals(View.GONE, main.findViewById(R.id.relation_button).getVisibility());
		main.findViewById(R.id.settings_button).performClick();
		SettingsActivity settings = next(main, SettingsActivity.class);
		// Row 14 of the settings list is the row the test expects to open the subscriptions list.
		clickSettingsRow(settings, 14);
		SubscriptionsListActivity list = next(settings, SubscriptionsListActivity.class);
		assertEquals(Collections.singletonList(star.getId()), listed(list));
	}

	// ---- follow, subscribe, requests

	@Test
	public void theProfileButtonsFollowAndSubscribeThenUndo() throws Exception {
		User target = TestBackend.signup(TestBackend.uniqueName("target"));
		User viewer = TestBackend.signup(TestBackend.uniqueName("viewer"));
		UserDetailActivity activity = openProfile(target);
		String follow = RuntimeEnvironment.getApplication().getString(R.string.friendship_follow);
		assertEquals(follow, text(activity, R.id.relation_button));

		// Each click is settled on its own, so the subscribe click acts on the state the follow
		// click left behind.
		activity.findViewById(R.id.relation_button).performClick();
		TestBackend.settle();
		activity.findViewById(R.id.subscribe_button).performClick();
		TestBackend.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.friendship_following), text(activity, R.id.relation_button));
		// The follower count the screen shows moves from 0 to 1 without reopening the profile.
		assertEquals("1", text(activity, R.id.followers_count_textView));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscribed), text(activity, R.id.subscribe_button));
		assertEquals(Collections.singletonList(viewer.getId()), ids(ApiClient.getFollowers(target.getId(), 1)));
		assertEquals(Collections.singletonList(viewer.getId()), ids(ApiClient.getSubscribers(target.getId(), 1)));

		// an unsubscribe that cannot reach the server leaves the button there to try again
		String server = System.getProperty("gifboom.server");
		// Port 1 on loopback has no server, so the request cannot connect and fails.
		System.setProperty("gifboom.server", "http://127.0.0.1:1");
		activity.findViewById(R.id.subscribe_button).performClick();
		TestBackend.settle();
		// The property is restored before any assertion, so a failing check does not leave later
		// requests pointed at the dead address.
		System.setProperty("gifboom.server", server);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe_button).getVisibility());

		// Clicking both buttons again toggles them back. The backend lists then come back empty,
		// which shows the undo reached the server and not just the labels.
		activity.findViewById(R.id.relation_button).performClick();
		TestBackend.settle();
		activity.findViewById(R.id.subscribe_button).performClick();
		TestBackend.settle();
		assertEquals(follow, text(activity, R.id.relation_button));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscribe), text(activity, R.id.subscribe_button));
		assertTrue(ids(ApiClient.getFollowers(target.getId(), 1)).isEmpty());
		assertTrue(ids(ApiClient.getSubscribers(target.getId(), 1)).isEmpty());
	}

	@Test
	public void aPrivateUserApprovesOneRequestAndIgnoresAnother() throws Exception {
		User owner = TestBackend.signup(TestBackend.uniqueName("owner"));
		Map<String, String> form = new HashMap<String, String>();
		form.put("user[require_approval]", "1");
		// Setting require_approval to 1 makes owner private, so follows of owner become pending
		// requests.
		ApiClient.updateUserFields(owner.getId(), form, null);
		User other = TestBackend.signup(TestBackend.uniqueName("other"));
		// other is now the latest signup and asks to follow owner, which leaves a pending request
		// to ignore later.
		ApiClient.followUser(owner.getId());
		User fan = TestBackend.signup(TestBackend.uniqueName("fan"));
		UserDetailActivity ownerProfile = openProfile(owner);
		// fan sees the request label because owner requires approval. Clicking it sends a second
		// pending request, and the label turns to requested.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.friendship_request), text(ownerProfile, R.id.relation_button));
		ownerProfile.findViewById(R.id.relation_button).performClick();
		TestBackend.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.friendship_requested), text(ownerProfile, R.id.relation_button));

		// Acting as owner makes the approve bar appear on each requester's profile.
		login(owner);
		UserDetailActivity fanProfile = openProfile(fan);
		assertEquals(View.VISIBLE, fanProfile.findViewById(R.id.approve_layout).getVisibility());
		assertTrue(text(fanProfile, R.id.approve_textView).contains(fan.getUsername()));
		fanProfile.findViewById(R.id.approve_button).performClick();
		// The approve and ignore clicks are settled together with one settle, so both requests
		// finish before the checks.
		openProfile(other).findViewById(R.id.ignore_button).performClick();
		TestBackend.settle();

		// Only the approved fan became a follower; the ignored request from other did not.
		assertEquals(Collections.singletonList(fan.getId()), ids(ApiClient.getFollowers(owner.getId(), 1)));
		// The relationship flags are relative to the current user, so the check runs as other to
		// see that its request is gone.
		login(other);
		assertFalse(UserRelationship.relationshipsOf(ApiClient.getUserById(owner.getId())).contains(UserRelationship.REQUESTED_BY_CURRENT_USER));
	}

	@Test
	public void loggedOutFollowsAskToLogInAndRefusedFollowsShowAnError() throws Exception {
		User target = TestBackend.signup(TestBackend.uniqueName("target"));
		User blocked = TestBackend.signup(TestBackend.uniqueName("blocked"));
		// blocked follows target so that the logged-out followers list has one row to tap.
		// deleteCurrentUser then leaves no one signed in.
		ApiClient.followUser(target.getId());
		User.deleteCurrentUser();
		UserDetailActivity profile = openProfile(target);
		profile.findViewById(R.id.relation_button).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_login_first), ShadowToast.getTextOfLatestToast());
		// The profile button leads to signup while the list row's follow button leads to login,
		// and the test pins both destinations.
		assertEquals(SignupActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		profile.findViewById(R.id.followers_count_layout).performClick();
		FriendListActivity list = next(profile, FriendListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.users_listView);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.follow_button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		login(target);
		// target blocks blocked, and then the test acts as blocked, so the server refuses both the
		// follow and the subscribe.
		ApiClient.blockUser(blocked.getId());
		login(blocked);
		UserDetailActivity refused = openProfile(target);
		refused.findViewById(R.id.relation_button).performClick();
		TestBackend.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		// Clearing the last toast makes sure the second error check cannot pass on the first
		// error's toast.
		ShadowToast.reset();
		refused.findViewById(R.id.subscribe_button).performClick();
		TestBackend.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, refused.findViewById(R.id.subscribe_button).getVisibility());
	}

	// ---- block, unblock, report

	@Test
	public void theProfileDialogBlocksUnblocksAndReports() throws Exception {
		User target = TestBackend.signup(TestBackend.uniqueName("target"));
		User viewer = TestBackend.signup(TestBackend.uniqueName("viewer"));
		UserDetailActivity activity = openProfile(target);
		// The options menu belongs to the fragment, so chooseOption calls the fragment's handler
		// directly.
		UserDetailFragment fragment = (UserDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.user_feeds);

		// Option 0 toggles: it blocks the first time and unblocks the second, as the two toasts
		// and relationship flags show.
		chooseOption(activity, fragment, 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
		assertTrue(relationToMe(target).contains(UserRelationship.BLOCKED_BY_CURRENT_USER));

		chooseOption(activity, fragment, 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_unblocked), ShadowToast.getTextOfLatestToast());
		assertFalse(relationToMe(target).contains(UserRelationship.BLOCKED_BY_CURRENT_USER));

		// Option 1 reports the user, and the backend must then hold a report from viewer about
		// target with REASON.
		chooseOption(activity, fragment, 1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_reported), ShadowToast.getTextOfLatestToast());
		assertTrue(reported(viewer, target));

		// a report that cannot reach the server says so
		String server = System.getProperty("gifboom.server");
		// Only the second report is sent to the unreachable address, and the property is restored
		// before the toast is checked.
		System.setProperty("gifboom.server", "http://127.0.0.1:1");
		chooseOption(activity, fragment, 1);
		System.setProperty("gifboom.server", server);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChatMenuBlocksAndReportsTheOtherUser() throws Exception {
		User target = TestBackend.signup(TestBackend.uniqueName("target"));
		User viewer = TestBackend.signup(TestBackend.uniqueName("viewer"));
		UserDetailActivity profile = openProfile(target);
		// The message button opens the chat with target, whose fragment offers the block and
		// report menu.
		profile.findViewById(R.id.message_button).performClick();
		ConversationDetailActivity chat = next(profile, ConversationDetailActivity.class);
		MessagesFragment fragment = (MessagesFragment) chat.getSupportFragmentManager().findFragmentByTag("message_list_fragment");

		// The loop takes option 1, report, first and then option 0, block, so the last toast
		// checked is the block message.
		for (int option = 1; option >= 0; option--) {
			// A fresh menu is built on each pass and its first item invoked. That opens the dialog
			// whose list row is then clicked.
			MenuBuilder menu = new MenuBuilder(chat);
			fragment.onCreateOptionsMenu(menu, null);
			((MenuItemImpl) menu.getItem(0)).invoke();
			((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, option, option);
			TestBackend.settle();
		}

		assertTrue(reported(viewer, target));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
		assertTrue(relationToMe(target).contains(UserRelationship.BLOCKED_BY_CURRENT_USER));
	}

	// ---- user lists

	@Test
	public void theFollowersCountOpensAPagedListWhoseRowsFollowAndOpenProfiles() throws Exception {
		User target = TestBackend.signup(TestBackend.uniqueName("popular"));
		List<String> followers = new ArrayList<String>();
		// Each fan follows target right after signing up, because each fan is the latest signup in
		// turn. Twenty-two followers are more than the 20 rows of the first page.
		for (int i = 0; i < 22; i++) {
			followers.add(TestBackend.signup(TestBackend.uniqueName("fan")).getId());
			ApiClient.followUser(target.getId());
		}
		User viewer = TestBackend.signup(TestBackend.uniqueName("viewer"));
		UserDetailActivity profile = openProfile(target);
		profile.findViewById(R.id.followers_count_layout).performClick();
		FriendListActivity list = next(profile, FriendListActivity.class);

		// The first page holds 20 rows. One load-more brings in the remaining 2 and shows the
		// all-loaded marker.
		assertEquals(20, listed(list).size());
		list.findViewById(R.id.load_more_items).performClick();
		TestBackend.settle();
		assertEquals(followers.size(), listed(list).size());
		assertTrue(listed(list).containsAll(followers));
		assertEquals(View.VISIBLE, list.findViewById(R.id.all_items_loaded).getVisibility());

		ListView rows = (ListView) list.findViewById(R.id.users_listView);
		View row = rows.getAdapter().getView(0, null, rows);
		// viewer is the latest signup, so following from the first row makes viewer's followings
		// exactly that one user.
		row.findViewById(R.id.follow_button).performClick();
		TestBackend.settle();
		assertEquals(Collections.singletonList(listed(list).get(0)), ids(ApiClient.getFollowings(viewer.getId(), 1)));
		// Tapping a row starts the profile screen with the row's user id in the
		// com.dranodex.gifboom.userid extra.
		rows.performItemClick(row, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(listed(list).get(0), next.getStringExtra("com.dranodex.gifboom.userid"));
	}

	@Test
	public void theFollowingsAndSubscribersCountsOpenTheirLists() throws Exception {
		User followed = TestBackend.signup(TestBackend.uniqueName("followed"));
		User subscriber = TestBackend.signup(TestBackend.uniqueName("subscriber"));
		User target = TestBackend.signup(TestBackend.uniqueName("target"));
		// target, the latest signup at this point, follows followed. After login, subscriber
		// subscribes to target, and a separate viewer then opens target's profile.
		ApiClient.followUser(followed.getId());
		login(subscriber);
		ApiClient.subscribeUser(target.getId());
		TestBackend.signup(TestBackend.uniqueName("viewer"));
		UserDetailActivity profile = openProfile(target);

		profile.findViewById(R.id.followings_count_layout).performClick();
		assertEquals(Collections.singletonList(followed.getId()), listed(next(profile, FriendListActivity.class)));
		profile.findViewById(R.id.subscribers_count_layout).performClick();
		assertEquals(Collections.singletonList(subscriber.getId()), listed(next(profile, FriendListActivity.class)));
	}

	@Test
	public void topUsersAreListedByFollowers() throws Exception {
		User star = TestBackend.signup(TestBackend.uniqueName("star"));
		// Each fan follows star right after signing up, giving star three followers.
		for (int i = 0; i < 3; i++) {
			TestBackend.signup(TestBackend.uniqueName("fan"));
			ApiClient.followUser(star.getId());
		}
		TopUsersActivity activity = Robolectric.buildActivity(TopUsersActivity.class).setup().get();
		TestBackend.settle();

		// Descending order by followers is checked pair by pair across the whole list. A list with
		// 0 or 1 users passes the loop trivially.
		List<User> users = adapter(activity).getUserList().getData();
		assertTrue(listed(activity).contains(star.getId()));
		for (int i = 1; i < users.size(); i++) {
			assertTrue(users.get(i - 1).getFollowersCount() >= users.get(i).getFollowersCount());
		}
	}

	// ---- find friends

	@Test
	public void facebookFriendsAreFoundAfterSigningIn() throws Exception {
		// The friend holds a linked account with the provider. The stranger does not, so only the
		// friend should be found.
		User friend = linkedAccount("facebook");
		User stranger = TestBackend.signup(TestBackend.uniqueName("stranger"));
		TestBackend.signup(TestBackend.uniqueName("me"));

		// Row 1 opens Facebook find-friends and row 2 opens Twitter, as the auth class check in
		// findFriends confirms.
		FriendListActivity list = findFriends(1, FacebookAuthActivity.class, Activity.RESULT_OK);

		assertTrue(listed(list).contains(friend.getId()));
		assertFalse(listed(list).contains(stranger.getId()));
	}

	@Test
	public void twitterFriendsAreFoundAfterSigningIn() throws Exception {
		User friend = linkedAccount("twitter");
		User stranger = TestBackend.signup(TestBackend.uniqueName("stranger"));
		TestBackend.signup(TestBackend.uniqueName("me"));

		FriendListActivity list = findFriends(2, TwitterXAuthActivity.class, Activity.RESULT_OK);

		assertTrue(listed(list).contains(friend.getId()));
		assertFalse(listed(list).contains(stranger.getId()));
	}

	@Test
	public void cancellingTheSignInClosesTheFriendList() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("me"));
		// With RESULT_CANCELED the auth screen never runs and null data is handed back, and the
		// friend list must finish.
		assertTrue(findFriends(1, FacebookAuthActivity.class, Activity.RESULT_CANCELED).isFinishing());
		assertTrue(findFriends(2, TwitterXAuthActivity.class, Activity.RESULT_CANCELED).isFinishing());
	}

	@Test
	public void contactsFriendsAreFoundByTheirEmails() throws Exception {
		User first = TestBackend.signup(TestBackend.uniqueName("pal"));
		User second = TestBackend.signup(TestBackend.uniqueName("pal"));
		User stranger = TestBackend.signup(TestBackend.uniqueName("stranger"));
		TestBackend.signup(TestBackend.uniqueName("me"));
		// Three emails sit in the contacts table. Two use the pals' usernames at example.com and
		// one matches no one, so the test expects exactly two users to be found.
		final MatrixCursor emails = new MatrixCursor(new String[] { Email.DATA });
		for (String email : Arrays.asList(first.getUsername() + "@example.com", "nobody@example.org", second.getUsername() + "@example.com")) {
			emails.addRow(new Object[] { email });
		}
		// The provider answers every contacts query with the same cursor, whatever uri, columns or
		// filter the app asks for.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return emails; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Row 3 of the settings list is the row the test expects to start the contacts-based
		// friend list.
		clickSettingsRow(settings, 3);
		List<String> listed = listed(next(settings, FriendListActivity.class));

		assertEquals(2, listed.size());
		assertTrue(listed.containsAll(Arrays.asList(first.getId(), second.getId())));
		assertFalse(listed.contains(stranger.getId()));
	}

	// ---- helpers

	/** Opens settings, taps a find-friends row, signs in on the auth screen that opens and hands its result back. */
	private static FriendListActivity findFriends(int row, Class<? extends Activity> authClass, int result) throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		clickSettingsRow(settings, row);
		FriendListActivity list = next(settings, FriendListActivity.class);
		// The friend list starts the auth screen for a result, and its class must match authClass.
		ShadowActivity.IntentForResult auth = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(authClass.getName(), auth.intent.getComponent().getClassName());
		Intent data = null;
		// On RESULT_OK the auth screen is actually built, filled with a fresh name and a password
		// and submitted, and its result intent is collected. Otherwise data stays null.
		if (result == Activity.RESULT_OK) {
			Activity signIn = Robolectric.buildActivity(authClass, auth.intent).setup().get();
			((EditText) signIn.findViewById(R.id.auth_name)).setText(TestBackend.uniqueName("me"));
			((EditText) signIn.findViewById(R.id.auth_password)).setText("pass");
			signIn.findViewById(R.id.auth_sign_in_button).performClick();
			assertEquals(result, shadowOf(signIn).getResultCode());
			data = shadowOf(signIn).getResultIntent();
		}
		// Handing the result back to the list starts its friend lookup, which is settled before
		// the list is returned.
		shadowOf(list).receiveResult(auth.intent, result, data);
		TestBackend.settle();
		return list;
	}

	/** A backend account signed up with a new account of the sharing service, as the app's sign-up sends it. */
	private static User linkedAccount(String provider) throws Exception {
		String name = TestBackend.uniqueName(provider);
		// Signing in at the sharing service first yields the uid and token, which are sent as the
		// auth fields of the create-user form.
		SignInService.Account account = SignInService.signIn(provider, name, "pass");
		Map<String, String> form = new HashMap<String, String>();
		form.put("user[username]", name);
		form.put("auth[provider]", provider);
		form.put("auth[uid]", account.uid);
		form.put("auth[token]", account.token);
		return ApiClient.createUser(form);
	}

	private static UserDetailActivity openProfile(User user) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://users/" + user.getId()));
		UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, link).setup().get();
		TestBackend.settle();
		return activity;
	}

	/**
	 * Simulates picking the user-settings menu item and then clicks the given row of the alert
	 * dialog it shows. The dialog must be shown within the handler call for getLatestAlertDialog
	 * to find it.
	 */
	private static void chooseOption(UserDetailActivity activity, UserDetailFragment fragment, int option) throws Exception {
		fragment.onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.menuitem_settings_user, 0, 0, ""));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(option);
		TestBackend.settle();
	}

	/**
	 * Builds the row view for the position and passes it to performItemClick, much as a real tap
	 * would.
	 */
	private static void clickSettingsRow(SettingsActivity settings, int position) {
		ListView rows = (ListView) settings.findViewById(R.id.list_view_simple);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	/**
	 * Asserts that the screen last started by from is the expected class, then builds it from that
	 * same intent and settles. If nothing was started, the intent is null and this throws.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestBackend.settle();
		return activity;
	}

	/**
	 * Sets the user both in memory and on disk, so code that reads the current user either way
	 * sees the same user.
	 */
	private static void login(User user) throws Exception {
		User.setCurrentUser(user);
		user.saveToDisk();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter for its header or footer views.
	 * Unwrapping reaches the UserArrayAdapter that holds the loaded users.
	 */
	private static UserArrayAdapter adapter(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.users_listView);
		return (UserArrayAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> listed(Activity activity) {
		return ids(adapter(activity).getUserList());
	}

	/**
	 * Keeps the list order, so comparisons with singletonList or get(0) depend on it.
	 */
	private static List<String> ids(ListResponse<User> users) {
		List<String> ids = new ArrayList<String>();
		for (User user : users.getData()) {
			ids.add(user.getId());
		}
		return ids;
	}

	/**
	 * Fetches the user fresh from the backend. The flags are computed for whoever is the current
	 * user at the time of the call.
	 */
	private static java.util.EnumSet<UserRelationship> relationToMe(User user) throws Exception {
		return UserRelationship.relationshipsOf(ApiClient.getUserById(user.getId()));
	}

	/**
	 * Each recorded report is read as reporter id, reported id and reason, and all three must
	 * match.
	 */
	private static boolean reported(User reporter, User user) {
		for (String[] report : BackendServer.reports()) {
			if (report[0].equals(reporter.getId()) && report[1].equals(user.getId()) && REASON.equals(report[2])) {
				return true;
			}
		}
		return false;
	}
}
