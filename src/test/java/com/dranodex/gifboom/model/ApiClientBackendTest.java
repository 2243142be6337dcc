/*
 * Runs the app's ApiClient calls against a local test backend and checks the server's replies end
 * to end. It covers login by name and by email, the server's error for a bad password, user and
 * home timelines paged by time, following, and liking. The helpers take no user argument, so the
 * tests rely on the latest signup being the user that later posts, follows or likes act as.
 */
package com.dranodex.gifboom.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranodex.gifboom.util.DateParser;
import com.dranodex.gifboom.util.ListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dranodex.gifboom.TestBackend;

/** ApiClient as the app calls it, against the backend stand-in in stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientBackendTest {

	/**
	 * Runs before every test so the backend is up before the first ApiClient call. Every test
	 * signs up names that no other test uses.
	 */
	@Before
	public void pointAtServer() throws Exception {
		TestBackend.start();
	}

	private static User signup(String name) throws Exception {
		return TestBackend.signup(name);
	}

	private static Item post(String body) throws Exception {
		return TestBackend.post(body);
	}

	/**
	 * Keeps the page's order, so comparing with an expected list also checks that the server
	 * returns newest first.
	 */
	private static List<String> ids(ListResponse<Item> page) {
		List<String> ids = new ArrayList<String>();
		for (Item item : page.getData()) {
			ids.add(item.getItemId());
		}
		return ids;
	}

	@Test
	public void signupThenLoginGiveTheSameUserAndToken() throws Exception {
		User created = signup("sam");
		assertNotNull(created.getAuthenticationToken());
		// Clearing the current user makes the logins below work without the session the signup
		// left behind.
		User.setCurrentUser(null);
		// The logins use the password and email form that the signup helper sets up for the name.
		User byName = ApiClient.login("sam", "secret-sam");
		User byEmail = ApiClient.login("sam@example.com", "secret-sam");
		assertEquals(created.getId(), byName.getId());
		assertEquals(created.getAuthenticationToken(), byName.getAuthenticationToken());
		assertEquals(created.getId(), byEmail.getId());
		assertNotNull(byName.getCreatedAt());
	}

	@Test
	public void wrongPasswordBringsTheServersMessage() throws Exception {
		signup("wes");
		User.setCurrentUser(null);
		try {
			ApiClient.login("wes", "not-it");
			fail("login with a wrong password succeeded");
		} catch (Exception e) {
			// Catching Exception and then asserting the type turns any other exception into an
			// assertion failure. fail's AssertionError is an Error, so it passes through this
			// catch.
			assertTrue(e instanceof ApiException);
			assertEquals("invalid_login", ((ApiException) e).getError().getError());
			assertEquals("Invalid username or password.", ((ApiException) e).getError().getMessage());
		}
	}

	@Test
	public void postsShowInTimelineAndAfterAFollowInTheHomeFeedPagedByBefore() throws Exception {
		User ann = signup("ann");
		// Posted as ann in the order one, two, three, so newest first gives third, second, first.
		String first = post("one").getItemId(), second = post("two").getItemId(), third = post("three @bea").getItemId();
		assertEquals(Arrays.asList(third, second, first), ids(ApiClient.getUserTimeline(ann.getId(), null)));

		signup("bea");
		// bea follows nobody yet. The mention of her in the third post must not put that post in
		// her home feed.
		assertTrue(ApiClient.getHomeTimeline(null).getData().isEmpty());
		User followed = ApiClient.followUser(ann.getId());
		// The returned user carries the relationship bit mask, and the test needs bit 0x400 set
		// once bea follows ann.
		assertTrue((followed.getRelationship() & 0x400) != 0);
		ListResponse<Item> home = ApiClient.getHomeTimeline(null);
		assertEquals(Arrays.asList(third, second, first), ids(home));
		// All three posts fit on one page, so next is 0; the test pages on by time instead.
		assertEquals(0, home.getMeta().getNextPage());
		// the next page as LoadItemsTask asks for it: older than the given item's time
		ListResponse<Item> older = ApiClient.getHomeTimeline(DateParser.shift(home.getData().get(1).getCreatedAt(), -1));
		assertEquals(Arrays.asList(first), ids(older));
	}

	@Test
	public void likeAndUnlikeChangeTheCount() throws Exception {
		signup("cal");
		String id = post("like me").getItemId();
		// The second signup makes dee the liker, so cal's post is liked by someone other than its
		// author.
		signup("dee");
		Item liked = ApiClient.likeItem(id);
		assertEquals(1, liked.getLikesCount());
		assertTrue(liked.isLikedByMe());
		// Fetching the item again shows that the like was stored on the server, not only echoed in
		// the like call's reply.
		assertEquals(1, ApiClient.getItem(id).getLikesCount());
		Item unliked = ApiClient.unlikeItem(id);
		assertEquals(0, unliked.getLikesCount());
		assertFalse(unliked.isLikedByMe());
	}
}
