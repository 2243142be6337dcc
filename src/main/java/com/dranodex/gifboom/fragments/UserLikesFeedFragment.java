/*
 * Loads the feed of items liked by the user whose id newInstance stores in the arguments.
 */
package com.dranodex.gifboom.fragments;

import android.os.Bundle;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Date;

import org.codehaus.jackson.JsonParseException;

/** Displays a list of items liked by a specific user
 */
public class UserLikesFeedFragment extends BaseFeedFragment {

    public static UserLikesFeedFragment newInstance(String userId) {
        UserLikesFeedFragment fragment = new UserLikesFeedFragment();

        Bundle args = new Bundle();
        args.putString("com.dranodex.gifboom.userid", userId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ListResponse<Item> loadItems(Date date) throws JsonParseException {
        final String userId = getUserId();

        if (userId == null) {
            // A missing user id gives an empty ListResponse with no network call, rather than
            // null.
            return new ListResponse<Item>();
        } else {
            return ApiClient.getLikesFeed(userId, date);
        }
    }

	public String getUserId() {
		// getArguments() is non-null only when the fragment was built through newInstance or given
		// arguments in some other way.
		return getArguments().getString("com.dranodex.gifboom.userid");
	}
}
