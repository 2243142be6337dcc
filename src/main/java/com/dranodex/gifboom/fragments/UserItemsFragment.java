/*
 * Shows the signed-in user's items, using the detail screen it extends with the current user fixed
 * as the subject. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.dranodex.gifboom.fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ItemArrayAdapter;
import com.dranodex.gifboom.util.ListResponse;

public class UserItemsFragment extends UserDetailFragment {
  @Override
  public String getUserId() {
    // When nobody is signed in, the id "1" is used instead.
    return (User.getCurrentUser() != null) ? User.getCurrentUser().getId() : "1";
  }

  @Override
  protected User loadUser() {
    return User.getCurrentUser();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // An adapter is created here only when none has been set.
    if (adapter == null) {
      adapter = new ItemArrayAdapter(getActivity(), R.layout.items_list_fragment, new ListResponse<Item>());
    }
    getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    // Listens for the "com.dranodex.gifboom.userid" action with the inherited userReloadReceiver.
    broadcastManager.registerReceiver(userReloadReceiver, new IntentFilter("com.dranodex.gifboom.userid"));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    broadcastManager.unregisterReceiver(userReloadReceiver);
  }
}
