/*
 * Shows the signed-in user's liked items by placing a UserLikesFeedFragment, built from the
 * current user's id, into the content root under the tag "likes_feed_fragment".
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.UserLikesFeedFragment;
import com.dranodex.gifboom.model.User;

public class LikesFeedActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_main);
		setActivityTitle(R.string.activity_title_gifs_i_like);
		UserLikesFeedFragment userFeedFragment = UserLikesFeedFragment.newInstance(User
				.getCurrentUser().getId());
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, userFeedFragment, "likes_feed_fragment")
				.commit();
	}
}
