/*
 * Checks the launcher activity with and without a current user, against a test backend started
 * before each test, and checks the manifest's routing of the app's custom-scheme links by
 * resolving intents rather than starting the screens.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen in both login states, and the phoenix:// links the manifest routes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void startServer() throws Exception {
		TestBackend.start();
	}

	@Test
	public void loggedOutShowsTheLoginBarOverPopularItems() throws Exception {
		// Poster posts, liker likes it and then logs out, so the launcher starts logged out with
		// one liked item to look for.
		TestBackend.signup(TestBackend.uniqueName("poster"));
		Item posted = TestBackend.post("hello");
		TestBackend.signup(TestBackend.uniqueName("liker"));
		ApiClient.likeItem(posted.getItemId());
		User.deleteCurrentUser();

		GifBoomActivity activity = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_bar).getVisibility());
		// Logged out, the tab strip is hidden and the login bar is shown instead.
		assertEquals(View.GONE, activity.findViewById(android.R.id.tabs).getVisibility());
		GridView grid = (GridView) activity.findViewById(R.id.photos_gridview);
		boolean shown = false;
		// Scans every grid cell, since the item's position among popular items is not fixed.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown |= posted.getItemId().equals(((Item) grid.getAdapter().getItem(i)).getItemId());
		}
		assertTrue(shown);
	}

	@Test
	public void loggedInShowsFiveTabsWithTheHomeFeed() throws Exception {
		TestBackend.signup(TestBackend.uniqueName("viewer"));

		GifBoomActivity activity = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		TestBackend.settle();

		assertEquals(View.GONE, activity.findViewById(R.id.login_bar).getVisibility());
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Logged in, there are five tabs, the first is selected and the home feed list is present.
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(activity.findViewById(R.id.items_listView) instanceof ListView);
	}

	@Test
	public void phoenixLinksOpenTheirScreens() {
		assertLinkOpens("phoenix://items/abc", "com.dranodex.gifboom.ItemDetailActivity");
		assertLinkOpens("phoenix://users/abc", "com.dranodex.gifboom.UserDetailActivity");
		assertLinkOpens("phoenix://messages/abc", "com.dranodex.gifboom.ConversationDetailActivity");
		assertLinkOpens("phoenix://search?q=cats", "com.dranodex.gifboom.SearchFeedActivity");
	}

	private static void assertLinkOpens(String link, String activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// resolveActivity gives the activity the manifest matches for this VIEW intent; an
		// unmatched link leaves info null and fails the test at the next line.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(activity, info.activityInfo.name);
	}
}
