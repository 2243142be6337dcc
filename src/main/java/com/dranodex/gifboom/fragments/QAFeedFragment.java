/*
 * Lists a user's answered questions as a feed and keeps that list in step with upload broadcasts.
 * The base feed class calls loadItems to fetch pages by date and setLoading around each load, and
 * this class turns the loading flag into a spinning refresh icon in the action bar. onCreate
 * registers an UploadReceiver on the application context and onDestroy unregisters it, so those
 * two calls must stay paired. The user name comes from the arguments set by newInstance. It is
 * used both to fetch the feed and to look the user up in UserCache for the header and the
 * empty-state text.
 */
package com.dranodex.gifboom.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.UserCache;
import com.dranodex.gifboom.util.Utils;

import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

public class QAFeedFragment extends BaseFeedFragment {
	private String username;
	private MenuItem refreshItem;
	private UploadReceiver uploadReceiver;

	/**
	 * The user name is stored under the same key that onCreate reads back.
	 */
	public static QAFeedFragment newInstance(String username) {
		QAFeedFragment fragment = new QAFeedFragment();
		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.userid", username);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected ListResponse<Item> loadItems(Date date) throws JsonParseException {
		// The paging date is passed unchanged to the API, together with this fragment's user.
		return ApiClient.getAnsweredQuestions(username, date);
	}

	@Override
	protected void setLoading(boolean loading) {
		// The base state is updated first, so updateRefreshAction reads the new loading value.
		super.setLoading(loading);
		updateRefreshAction();
	}
	
	@Override
	protected void showAllItemsLoaded() {
		// Only an empty adapter gets the custom empty state. For user "bob" the detail reads "@bob
		// " followed by the no-answers string. The user must already be in UserCache, because the
		// lookup result is used without a check.
		if (adapter.getCount() == 0) {
			noItemsImageView.setImageResource(R.drawable.icon_no_answer);
			noItemsView.setVisibility(View.VISIBLE);
			noItemsTitleView.setText(R.string.no_answers);
			
			User user = UserCache.getInstance().getUser(username);
			String detail = "@" + user.getUsername() + 
					" " + noItemsDetailView.getResources().getString(R.string.no_answers_in_feed);
			noItemsDetailView.setText(detail);
		}
		else
			super.showAllItemsLoaded();
	}

	/**
	 * While loading, the refresh item shows an inflated image spinning without end. When loading
	 * stops, the animation is cleared and the action view removed, so the plain icon returns.
	 * Nothing happens before the menu exists, and the loading case is skipped once the fragment
	 * has no activity.
	 */
	protected void updateRefreshAction() {
		if (refreshItem != null) {
			if (loading) {
				if (getActivity() != null) {
					LayoutInflater li = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					ImageView imageView = (ImageView) li.inflate(
							R.layout.actionbar_refresh_progress, null);
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.rotate_360);
					animation.setRepeatCount(Animation.INFINITE);
					imageView.startAnimation(animation);
					refreshItem.setActionView(imageView);
				}
			} else {
				if (refreshItem.getActionView() != null) {
					refreshItem.getActionView().clearAnimation();
				}
				refreshItem.setActionView(null);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = getArguments().getString("com.dranodex.gifboom.userid");

		setHasOptionsMenu(true);
		getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				false);

		// start receiving upload event broadcasts
		uploadReceiver = new UploadReceiver(this);
		IntentFilter intentFilter = new IntentFilter(
				"com.dranodex.gifboom.item_upload");
		getActivity().getApplicationContext().registerReceiver(uploadReceiver,
				intentFilter);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared so that only this fragment's refresh item is shown.
		menu.clear();
		// refresh
		refreshItem = menu
				.add(0, 101, 0, R.string.action_bar_refresh);
		refreshItem
				.setIcon(R.drawable.gd_action_bar_refresh)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								Utils.logFlurryEvent("QAFeed_MenuRefreshClicked");
								refresh();
								// Returning false leaves the click unconsumed after the refresh
								// has been started.
								return false;
							}
						}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The menu can be built while a load is already running, so the current loading state is
		// applied to the new item at once.
		updateRefreshAction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// header title
		User user = UserCache.getInstance().getUser(username);
		// The header shows the cached user's name; like the empty state, this needs the user
		// already present in UserCache.
		showMessage("@" + user.getUsername());
		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().getApplicationContext()
				.unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The spinner is stopped and removed on pause, so the item does not keep animating while
		// the fragment is hidden.
		if (refreshItem != null) {
			if (refreshItem.getActionView() != null) {
				refreshItem.getActionView().clearAnimation();
				refreshItem.setActionView(null);
			}
		}
	}
}
