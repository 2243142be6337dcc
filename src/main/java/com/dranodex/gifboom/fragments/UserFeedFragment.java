package com.dranodex.gifboom.fragments;

import android.os.Bundle;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.ListResponse;

import java.util.Date;

import org.codehaus.jackson.JsonParseException;

/** Displays a list of items liked by a specific user
 */
public class UserFeedFragment extends BaseFeedFragment {

    public static UserFeedFragment newInstance(String userId) {
        UserFeedFragment fragment = new UserFeedFragment();

        Bundle b = new Bundle();
        b.putString("com.dranodex.gifboom.userid", userId);

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected ListResponse<Item> loadItems(Date date) throws JsonParseException {
        final String userId = getUserId();

        if (userId == null) {
            return new ListResponse<Item>();
        } else {
            return ApiClient.getLikesFeed(userId, date);
        }
    }

	public String getUserId() {
		return getArguments().getString("com.dranodex.gifboom.userid");
	}
}
