/*
 * Shows a user's unanswered questions as a feed. The first items load by date through loadItems,
 * and later pages load through QAFeedPageTask when the list is scrolled to its end. The action bar
 * has refresh and add items, and the refresh item turns into a spinning view whenever setLoading
 * changes the loading state. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, feeds upload progress into the adapter. When there is nothing to show, a request
 * button leads to a dialog that shares a recommendation by email or SMS.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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

import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

/**
 * This fragment is used to display the questions of a user.
 * 
 */
public class QuestionQueueFragment extends BaseFeedFragment {
	/**
	 * Read in onCreate from the arguments newInstance sets. It selects whose unanswered questions
	 * are loaded and titled.
	 */
	private String userName;
	/**
	 * Last page requested by scrolling. onCreateView resets it to 1, and onScrollStateChanged
	 * increments it before each request.
	 */
	private int page;
	/**
	 * Set in onCreateOptionsMenu. It stays null until the menu is built, which is why
	 * updateRefreshIndicator and onPause check it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Kept so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private QuestionQueueUploadReceiver itemUploadReceiver;
	/**
	 * Package-private so QuestionQueueUploadReceiver can hide it when an upload broadcast arrives.
	 * showAllItemsLoaded shows it when the list is empty.
	 */
	org.holoeverywhere.widget.Button requestButton;

	/**
	 * The key matches the one onCreate reads into userName, so the two must stay the same.
	 */
	public static QuestionQueueFragment newInstance(String userName) {
		QuestionQueueFragment fragment = new QuestionQueueFragment();

		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.userid", userName);
		fragment.setArguments(args);

		return fragment;
	}

	 // show dialog to choose message client

	final void showClientChooser() {

		// Items are Email then SMS; QAFeedShareDialogListener switches on these indexes, 0 and 1,
		// so the order must match.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Choose message client");
		builder.setCancelable(true);
		builder.setItems(new CharSequence[] { "Email", "SMS" },
				new QAFeedShareDialogListener(this));
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Shares the recommend message, formatted with the current user's username, through a chooser
	 * with request code 1001. The SMS share uses 1002.
	 */
	final void shareByEmail() {

		// The chooser lets the user pick which email app handles the send.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		String subject = getActivity().getString(R.string.gifboom_email_subject);
		// User.getCurrentUser() is dereferenced with no null check, so a signed-in user is
		// required here and in shareBySms.
		String message = String.format(
				getActivity().getString(R.string.gifboom_recommend_message),
				User.getCurrentUser().getUsername());
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		startActivityForResult(Intent.createChooser(emailIntent,
				"Please choose email client"), QuestionAnswerFragment.REQUEST_EMAIL_CLIENT);
	}

	final void shareBySms() {

		// "smsto:" has no number, so the recipient is left for the user to enter.
		Uri smsUri = Uri.parse("smsto:");

		Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
		String message = String.format(
				getActivity().getString(R.string.gifboom_recommend_message),
				User.getCurrentUser().getUsername());
		smsIntent.putExtra("sms_body", message);
		smsIntent.setType("vnd.android-dir/mms-sms");

		// Started for a result with the text client request code, directly and without a chooser,
		// unlike the email share.
		startActivityForResult(smsIntent, QuestionAnswerFragment.REQUEST_TEXT_CLIENT);
	}

	/**
	 * Time-based loading for the base feed. Scroll paging goes through loadByPage instead.
	 */
	@Override
	protected ListResponse<Item> loadItems(Date before)
			throws JsonParseException {
		return ApiClient.getUnansweredQuestionsBefore(userName, before);
	}

	/**
	 * Keeps the action-bar spinner in step with every loading change.
	 */
	@Override
	protected void setLoading(boolean loading) {
		// super runs first, so any change it makes to the loading state is already in place when
		// updateRefreshIndicator reads it.
		super.setLoading(loading);
		updateRefreshIndicator();
	}

	/**
	 * Asks about the same user as loadItems, but selects results by page number instead of by
	 * date.
	 */
	protected ListResponse<Item> loadByPage(int page)
			throws JsonParseException {
		return ApiClient.getUnansweredQuestions(userName, page);
	}

	/**
	 * With an empty list, shows the no-question placeholder and the request button, which opens
	 * the share chooser. Otherwise it uses the base behaviour.
	 */
	@Override
	protected void showAllItemsLoaded() {
		if (adapter.getCount() == 0) {
			noItemsImageView.setImageResource(R.drawable.ic_qa_noquestion);
			noItemsView.setVisibility(View.VISIBLE);
			noItemsTitleView.setText(R.string.question_list_no_question);
			noItemsDetailView.setText(R.string.question_list_no_question_desc);
			// QuestionQueueUploadReceiver sets this button back to GONE.
			requestButton.setVisibility(View.VISIBLE);
		} else {
			super.showAllItemsLoaded();
		}
	}

	/**
	 * While loading, the refresh item shows a view that rotates without end. When loading stops,
	 * the animation is cleared before the view is removed. Does nothing before the menu exists, or
	 * with no activity.
	 */
	protected void updateRefreshIndicator() {
		if (refreshMenuItem != null) {
			if (loading) {
				Activity activity = getActivity();
				if (activity != null) {
					// Inflated without a parent, because the view is attached as the menu item's
					// action view instead.
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					ImageView refreshView = (ImageView) inflater.inflate(
							R.layout.actionbar_refresh_progress, null);
					Animation rotation = AnimationUtils.loadAnimation(
							activity, R.anim.rotate_360);
					// The infinite repeat keeps the icon spinning until the non-loading branch or
					// onPause clears the animation.
					rotation.setRepeatCount(Animation.INFINITE);
					refreshView.startAnimation(rotation);
					refreshMenuItem.setActionView(refreshView);
				}
			} else {
				if (refreshMenuItem.getActionView() != null) {
					refreshMenuItem.getActionView().clearAnimation();
				}
				refreshMenuItem.setActionView(null);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is registered on the application context and unregistered from the same
		// context in onDestroy. The two calls must stay paired, or the receiver stays registered
		// and keeps a reference to this fragment.
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here, and newInstance makes sure it is not.
		userName = getArguments().getString("com.dranodex.gifboom.userid");
		setHasOptionsMenu(true);
		getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// The receiver holds this fragment and reads its adapter and requestButton.
		itemUploadReceiver = new QuestionQueueUploadReceiver(this);
		IntentFilter savePostsBroadcastIntentFilter = new IntentFilter(
				"com.dranodex.gifboom.item_upload");
		getActivity()
				.getApplicationContext()
				.registerReceiver(itemUploadReceiver,
						savePostsBroadcastIntentFilter);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		// Clearing first leaves only refresh (101) and add (102), even if the menu is built again.
		menu.clear();
		refreshMenuItem = menu.add(Menu.NONE, 101, 0,R.string.action_bar_refresh);
		refreshMenuItem
				.setIcon(R.drawable.gd_action_bar_refresh)
				.setOnMenuItemClickListener(new QAFeedRefreshListener(this))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem menuItem = menu.add(Menu.NONE, 102, 0,
				R.string.action_bar_add_qa);
		menuItem.setIcon(R.drawable.ic_qa_addnew)
				.setOnMenuItemClickListener(new QAFeedAddListener(this))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Applies a load already in progress to the new refresh item.
		updateRefreshIndicator();
	}

	/**
	 * The header title, shown like QAFeedFragment's.
	 */
	void showTitle(String title) {
		showMessage(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Scroll paging restarts at page 1 whenever the view is rebuilt.
		page = 1;
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// request_button must exist in the layout the base class inflates, or the next line
		// throws.
		requestButton = (org.holoeverywhere.widget.Button) view
				.findViewById(R.id.request_button);
		requestButton.setOnClickListener(new QAFeedRequestListener(this));

		// UserCache must already hold userName; the result is dereferenced without a check.
		showTitle("@" + UserCache.getInstance().getUser(userName).getUsername());
		return view;
	}

	@Override
	public void onDestroy() {
		// getActivity() must still return the activity at this point. unregisterReceiver throws if
		// the receiver is not registered.
		getActivity().getApplicationContext().unregisterReceiver(
				itemUploadReceiver);
		super.onDestroy();
	}


	/**
	 * Stops the spinner while paused. The next setLoading or menu build shows it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
			refreshMenuItem.getActionView().clearAnimation();
			refreshMenuItem.setActionView(null);
		}
	}
	
	/**
	 * Requests the next page when scrolling stops with the last row visible. page is
	 * pre-incremented, so the first scroll-triggered request is page 2.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saved on every call, whether or not a page is requested.
		this.scrollState = scrollState;
		// Example: with 20 rows, the last visible position must be at least 19 when scrolling
		// stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			// Both branches pass the pre-incremented page, so page advances once per request
			// whichever executor runs it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new QAFeedPageTask(this).execute(++page);
			} else {
				new QAFeedPageTask(this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, ++page);
			}
		}
	}
}
