/*
 * Fills the list managed by BaseFeedFragment with the user's home timeline, with uploads still
 * pending shown at the top. An ItemUploadReceiver is registered on the application context for the
 * whole lifetime of the fragment. A refresh menu item spins its action view while loading is true.
 * setLoading, onCreateOptionsMenu and onPause all go through the same indicator logic, so the menu
 * item follows the loading flag.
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
import com.dranodex.gifboom.util.UploadIntentService;
import com.dranodex.gifboom.util.Utils;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

/** Displays a list of items from the user's timeline
 */
public class HomeFeedFragment extends BaseFeedFragment {
    private ItemUploadReceiver uploadReceiver;
	private MenuItem refreshMenuItem;

    @Override
    protected ListResponse<Item> loadItems(Date date) throws JsonParseException {
        ListResponse<Item> response;
        if (User.isLoggedIn()) {
            response = ApiClient.getHomeTimeline(date);
        } else {
            response = new ListResponse<Item>();
        }
        if (date == null) {
            final List<Item> pendingUploads = UploadIntentService.getPendingUploads();
            response.getData().addAll(0, pendingUploads);
        }
        return response;
    }

	@Override
	protected void setLoading(boolean loading) {
		super.setLoading(loading);
		updateRefreshIndicator();
	}


	@Override
    protected void showAllItemsLoaded() {
        // An empty feed shows the no-items message instead of the usual end-of-list handling.
        if (this.adapter.getCount() == 0) {
            noItemsView.setVisibility(View.VISIBLE);
            noItemsTitleView.setText(R.string.no_items);
            noItemsDetailView.setText(R.string.no_items_in_feed);
        } else {
            super.showAllItemsLoaded();
        }
    }

	/**
	 * While loading, the item's icon is swapped for an inflated ImageView running rotate_360
	 * without end. Otherwise the animation is cleared and the action view removed, so the icon
	 * returns. Nothing happens before the menu exists, and nothing is inflated while the fragment
	 * has no activity.
	 */
	protected void updateRefreshIndicator() {
		if (refreshMenuItem != null) {
			if (loading) {
				LayoutInflater inflater = null;
				
				if(getActivity()!=null){
					inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}

				if(inflater!=null){
					ImageView refreshView = (ImageView)inflater
							.inflate(R.layout.actionbar_refresh_progress, null);
					Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
					rotation.setRepeatCount(Animation.INFINITE);
					refreshView.startAnimation(rotation);
					refreshMenuItem.setActionView(refreshView);
				}
				
			} else {
				// not loading:
				if (refreshMenuItem.getActionView() != null)
					refreshMenuItem.getActionView().clearAnimation();
				refreshMenuItem.setActionView(null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
        // This uses the activity, so the fragment must be attached when onCreate runs.
        this.getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        uploadReceiver = new ItemUploadReceiver(this);
        IntentFilter filter = new IntentFilter("com.dranodex.gifboom.item_upload");
        // The application context keeps the receiver registered across activity re-creation.
        // onDestroy must unregister it with that same context.
        getActivity().getApplicationContext().registerReceiver(uploadReceiver, filter);
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added by the activity or other fragments, leaving only
		// refresh.
		menu.clear();

		refreshMenuItem = menu.add(Menu.NONE, 101, 0,
                R.string.action_bar_refresh);
        refreshMenuItem.setIcon(R.drawable.gd_action_bar_refresh)
                .setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(
									MenuItem item) {
                                Utils.logFlurryEvent("HomeFeed_MenuRefreshClicked");

                                refresh();
								// Returning false leaves the click unconsumed, so normal menu
								// handling still runs after the refresh starts.
								return false;
							}
						}).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Loading may have started before the menu existed, so the indicator is brought in line
		// here.
		updateRefreshIndicator();

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showMessage(R.string.feed);

        return view;
	}

    @Override
    public void onDestroy() {
        getActivity().getApplicationContext().unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    @Override
	public void onPause() {
		super.onPause();

		// The endless spinner is stopped while the fragment is paused. A later
		// updateRefreshIndicator call rebuilds it if loading is still true.
		if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
			refreshMenuItem.getActionView().clearAnimation();
			refreshMenuItem.setActionView(null);
		}
	}
}
