/*
 * Shows one kind of user list, chosen by an integer type read from the intent or saved state under
 * the search_user key. Each type maps to a UserListFragment subclass, and the chosen fragment
 * replaces the content area under the same tag, so one list is shown at a time.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.ContactsUsersFragment;
import com.dranodex.gifboom.fragments.FacebookFriendsFragment;
import com.dranodex.gifboom.fragments.ItemLikesFragment;
import com.dranodex.gifboom.fragments.TwitterFriendsFragment;
import com.dranodex.gifboom.fragments.UserFollowingFragment;
import com.dranodex.gifboom.fragments.UserSubscribersFragment;
import com.dranodex.gifboom.fragments.UserSubscriptionsFragment;
import com.dranodex.gifboom.fragments.UserListFragment;
import com.dranodex.gifboom.fragments.UserSearchFragment;
import com.dranodex.gifboom.fragments.UserFollowersFragment;
import com.dranodex.gifboom.util.IntentUtils;

public class FriendListActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.layout_content_main);

		UserListFragment fragment;
		// A missing type reads as 0, which falls to the default branch and opens user search; any
		// value outside 1 to 8 does the same.
		int type = IntentUtils.getIntOrExtra("com.dranodex.gifboom.search_user", getIntent(), savedState, 0);
		switch (type) {
			case 1:
				fragment = new FacebookFriendsFragment();
				break;
			case 2:
				fragment = new TwitterFriendsFragment();
				break;
			case 3:
				fragment = new ContactsUsersFragment();
				break;
            case 4:
                // Types 4, 5, 7 and 8 take the user id straight from the launch intent's extras
                // rather than from saved state, so they need that extra on every launch.
                fragment = UserFollowersFragment.newInstance(getIntent().getExtras().getString("com.dranodex.gifboom.userid"));
                break;
			case 5:
				fragment = UserFollowingFragment.newInstance(getIntent().getExtras().getString("com.dranodex.gifboom.userid"));
				break;
			case 6:
				setActivityTitle(R.string.activity_title_likers);
				fragment = ItemLikesFragment.newInstance(getIntent().getExtras().getString("com.dranodex.gifboom.itemid"));
				break;
			case 7:
				fragment = UserSubscribersFragment.newInstance(getIntent().getExtras().getString("com.dranodex.gifboom.userid"));
				break;
			case 8:
				fragment = UserSubscriptionsFragment.newInstance(getIntent().getExtras().getString("com.dranodex.gifboom.userid"));
				break;
			default:
				fragment = new UserSearchFragment();
				break;
		}

		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "friends_list_fragment").commit();
	}
}
