/*
 * Shows one feed item in detail: the poster, title and text, relative time, reboom source, like
 * and comment counts, up to five liker avatars and a preview of the last comments. onCreate reads
 * the item from ItemCache, starts ItemDetailLoadTask with the id from the arguments and registers
 * a local broadcast receiver. onCreateView looks up every view and binds right away only if the
 * cache already held the item. bindItem fills the views from the shared item field, and the
 * listener classes in this package read that field, the activity and the dialogs to start tasks,
 * dialogs and other screens.
 */
package com.dranodex.gifboom.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.ItemCommentsActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Comment;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ItemCache;
import com.dranodex.gifboom.util.TextLinkUtils;
import com.dranodex.gifboom.widget.GifDoubleTapListener;
import com.dranodex.gifboom.widget.GifWithProgressView;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class ItemDetailFragment extends BaseFragment implements
		GifDoubleTapListener {

	private DisplayMetrics displayMetrics;
	private LayoutInflater inflater;

	private ImageView     avatarView;

	private TextView      usernameView;
	private TextView      timestampView;
	private View          reboomLayout;
	private TextView      reboomNameView;

	private View          headerRow;

	private TextView      questionView;
	private TextView      answerView;

	private Button        likesButton;

	private Button        likeButton;

	private Button        commentButton;

	private Button        reblogButton;

	private Button        moreButton;

	private ImageView     liker0AvatarView;
	private ImageView     liker1AvatarView;
	private ImageView     liker2AvatarView;
	private ImageView     liker3AvatarView;
	private ImageView     liker4AvatarView;

	/**
	 * Package-private, like the fields below, because the listener classes in this package read
	 * them; LikeAnimationListener fades this view out.
	 */
	ImageView             doubleTapLikeView;

	/**
	 * Shows the comments preview; it needs LinkMovementMethod so its clickable span responds to
	 * taps.
	 */
	TextView              allCommentsView;

	TextView              feedLikesView;
	TextView              feedCommentsView;
	TextView              feedReboomsView;

	TextView              feedLikesTextView;
	TextView              feedCommentsTextView;
	TextView              feedReboomsTextView;

	/**
	 * Set by bindItem to the item's original when it is a rebroadcast, otherwise to the item
	 * itself.
	 */
	private Item          displayedItem;

	/**
	 * Captured in onCreate; LikersClickListener and MoreClickListener build their intents and
	 * dialogs from it.
	 */
	Activity              activity;

	/**
	 * Null when ItemCache had no entry at creation; every listener except ProfileClickListener
	 * reads it without checking, so it must be set before they fire.
	 */
	Item                  item;
	/**
	 * Dismissed and set back to null in onPause.
	 */
	Dialog                dialog;

	/**
	 * Kept so onDestroy can dismiss them; MoreClickListener assigns the first and
	 * MoreActionsListener the second.
	 */
	AlertDialog           moreActionsDialog;
	AlertDialog           deleteDialog;

	private DisplayImageOptions imageOptions;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Shows the up arrow; its home id is handled in onOptionsItemSelected.
		getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// activity must be set before anything below that uses it, such as the display metrics
		// lookup.
		activity = getActivity();

		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Thumbnails show thumb_default while loading and for empty URIs, are cached in memory and
		// on disk, and get corners rounded by 5 pixels.
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.thumb_default).showImageForEmptyUri(
						R.drawable.thumb_default).cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(5)).build();

		// May be null when the item is not cached yet; onCreateView then skips binding.
		item = ItemCache.getInstance().getItem(getItemId());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The task is started on every create, whether or not the cache already had the item.
			new ItemDetailLoadTask(this).execute(getItemId());
		} else {
			// Execute the task on the API v11+ specific thread pool that
			// runs tasks in parallel.
			new ItemDetailLoadTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, getItemId());
		}

		// register for item event changes
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(itemReloadReceiver,
						new IntentFilter("com.dranodex.gifboom.itemid"));
	}

	/**
	 * A field initializer, so it exists before onCreate registers it and is the same instance
	 * onDestroy unregisters.
	 */
	private BroadcastReceiver itemReloadReceiver = new ItemReloadReceiver(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;

		View rootView = this.inflater.inflate(
				R.layout.fragment_qa_detail, container, false);

		doubleTapLikeView = (ImageView) rootView
				.findViewById(R.id.double_tap_to_like_imageView);

		questionView = (TextView) rootView
				.findViewById(R.id.question_textView);
		answerView = (TextView) rootView
				.findViewById(R.id.answer_textView);

		avatarView = (ImageView) rootView
				.findViewById(R.id.user_avatar_imageView);
		usernameView = (TextView) rootView
				.findViewById(R.id.username_textView);
		timestampView = (TextView) rootView
				.findViewById(R.id.timestamp_textView);

		reboomLayout = rootView
				.findViewById(R.id.reboomLayout);
		reboomNameView = (TextView) rootView
				.findViewById(R.id.reboom_textView);

		headerRow = rootView
				.findViewById(R.id.feed_row_header);

		liker0AvatarView = (ImageView) rootView
				.findViewById(R.id.liker0_avatar_imageView);
		liker1AvatarView = (ImageView) rootView
				.findViewById(R.id.liker1_avatar_imageView);
		liker2AvatarView = (ImageView) rootView
				.findViewById(R.id.liker2_avatar_imageView);
		liker3AvatarView = (ImageView) rootView
				.findViewById(R.id.liker3_avatar_imageView);
		liker4AvatarView = (ImageView) rootView
				.findViewById(R.id.liker4_avatar_imageView);

		likesButton = (Button) rootView
				.findViewById(R.id.item_likes_button);

		likeButton = (Button) rootView
				.findViewById(R.id.item_like_button);
		commentButton = (Button) rootView
				.findViewById(R.id.item_comment_button);
		reblogButton = (Button) rootView
				.findViewById(R.id.item_reblog_button);
		moreButton = (Button) rootView
				.findViewById(R.id.item_more_button);

		allCommentsView = (TextView) rootView
				.findViewById(R.id.all_comments_textView);

		feedLikesView = (TextView) rootView
				.findViewById(R.id.feed_likes_textView);
		feedCommentsView = (TextView) rootView
				.findViewById(R.id.feed_comments_textView);
		feedReboomsView = (TextView) rootView
				.findViewById(R.id.feed_rebooms_textView);

		feedLikesTextView = (TextView) rootView
				.findViewById(R.id.feed_likes_text_textView);
		feedCommentsTextView = (TextView) rootView
				.findViewById(R.id.feed_comments_text_textView);
		feedReboomsTextView = (TextView) rootView
				.findViewById(R.id.feed_rebooms_text_textView);

		// Binds only when the cache supplied the item at onCreate.
		if (item != null)
			bindItem(item);
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Dismissing open dialogs keeps them from outliving the fragment's window.
		if (moreActionsDialog != null)
			moreActionsDialog.dismiss();
		if (deleteDialog != null)
			deleteDialog.dismiss();

		// Pairs with the registration in onCreate so the receiver stops getting broadcasts and no
		// longer holds this fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				itemReloadReceiver);

		super.onDestroy();
	}

	/**
	 * Factory that stores the item id under the same key getItemId reads; the fragment needs these
	 * arguments to work.
	 */
	public static ItemDetailFragment newInstance(String itemId) {
		ItemDetailFragment fragment = new ItemDetailFragment();

		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.itemid", itemId);
		fragment.setArguments(args);

		return fragment;
	}

	public String getItemId() {
		// Throws a NullPointerException if the fragment was not built through newInstance, since
		// getArguments() is then null.
		return getArguments().getString("com.dranodex.gifboom.itemid");
	}

	void setupButtons(Item item) {
		// The like button reflects isLikedByMe only for a logged-in user; the click listeners are
		// attached either way.
		if (User.isLoggedIn()) {
			likeButton.setSelected(item.isLikedByMe());
		}
		likeButton.setOnClickListener(new LikeClickListener(this));
		commentButton.setOnClickListener(new CommentClickListener(this));

		// The reblog button is always hidden here.
		reblogButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new MoreClickListener(this));
	}

	final void openComments() {
		// start comment activity
		Intent i = new Intent(activity,
				ItemCommentsActivity.class);
		// Request code 3 tags the result coming back from the comments screen.
		i.putExtra("com.dranodex.gifboom.itemid", item.getItemId());
		startActivityForResult(i, 3);
	}

	/**
	 * Sets the like button and adjusts the cached count locally: with 4 likes, liking shows 5 and
	 * unliking shows 3.
	 */
	void updateLikeState(boolean liked) {
		likeButton.setSelected(liked);
		if (item != null) {
			if (likeButton.isSelected()) {
				int likeCount = item.getLikesCount() + 1;
				item.setLikesCount(likeCount);
				likesButton.setText(Integer.toString(likeCount));
				item.setLikedByMe(true);
			} else {
				// Clamped at zero, so unliking with a count of 0 leaves 0 rather than -1.
				int likeCount = Math.max(0, item.getLikesCount() - 1);
				item.setLikesCount(likeCount);
				likesButton.setText(Integer.toString(likeCount));
				item.setLikedByMe(false);
			}
		}
	}

	/**
	 * Returns an empty string when there is no item, no comment or no attached activity; bindItem
	 * then sees the empty length and hides the view.
	 */
	private CharSequence buildCommentsPreview() {
		Activity activity = getActivity();
		if (item == null || item.getComments().size() == 0 || activity == null) {
			return "";
		}

		SpannableStringBuilder preview = new SpannableStringBuilder();
		// The blue bold view-all link appears only when more than three comments are loaded; its
		// number comes from getCommentsCount rather than the list size.
		if (item.getComments().size() > 3) {
			SpannableStringBuilder viewAllComments = new SpannableStringBuilder();
			viewAllComments.append(String.format(activity.getResources().getString(
					R.string.view_all_comments), item.getCommentsCount(),
					activity.getResources().getQuantityString(R.plurals.comments,
							item.getCommentsCount())));
			viewAllComments.setSpan(new ForegroundColorSpan(0xff3399cc), 0, viewAllComments
					.length(), 0);

			viewAllComments.setSpan(new StyleSpan(Typeface.BOLD), 0, viewAllComments.length(),
					0);

			// Tapping this span calls openComments; it only fires because bindItem installs
			// LinkMovementMethod.
			viewAllComments.setSpan(new CommentsSpanClickListener(this), 0, viewAllComments
					.length(), 0);
			preview.append(viewAllComments);
			preview.append("\n\n");
		}
		// Shows at most the last three comments: with 5 loaded, pos runs 2, 3, 4; with 2 loaded,
		// it runs 0, 1.
		int pos = Math.max(0, item.getComments().size() - 3);
		while (pos <= Math.max(0, item.getComments().size() - 1)) {
			Comment comment = item.getComments().get(pos);
			SpannableStringBuilder commentText = new SpannableStringBuilder();
			// Each line reads as the grey bold username, a space, the body and a newline.
			commentText.append(comment.getUser().getUsername());
			commentText.setSpan(new ForegroundColorSpan(0xff999999), 0, commentText
					.length(), 0);
			commentText.setSpan(new StyleSpan(Typeface.BOLD), 0, commentText.length(),
					0);

			commentText.append(" ");
			commentText.append(comment.getBody());
			commentText.append("\n");
			preview.append(commentText);
			pos++;
		}

		return preview;
	}

	/**
	 * Fills every view from the item; counts, liker avatars and the footer read the field
	 * this.item rather than the parameter, which every call in these files makes the same object.
	 */
	private void bindItem(Item item) {
		Activity activity = getActivity();
		if (item == null && activity == null) {
			return;
		}

		setupButtons(item);

		// username
		usernameView.setText(item.getUser().getUsername());
		// Tapping the header opens the poster's profile, or a chooser for rebroadcasts, via
		// ProfileClickListener.
		headerRow.setOnClickListener(new ProfileClickListener(this));

		// question
		questionView.setVisibility(View.VISIBLE);
		questionView.setText(item.getTitle());
		TextLinkUtils.linkify(questionView);
		
		answerView.setVisibility(View.VISIBLE);
		answerView.setText(item.getDisplayText());
		TextLinkUtils.linkify(answerView);

		// header
		ImageLoader.getInstance().displayImage(item.getUser().getAvatar(),avatarView, imageOptions);

        // Shows minute-resolution relative time such as "5 minutes ago"; when createdAt is null
        // the previous text stays.
        if(item.getCreatedAt() != null){
            CharSequence ago = DateUtils.getRelativeTimeSpanString(
                    item.getCreatedAt().getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS);
            timestampView.setText(ago.toString());
        }

		// reboom
		displayedItem = item;
		// For a rebroadcast the reboom row names the original's user; otherwise the row is hidden.
		if (item.isRebroadcast()) {
			displayedItem = item.getOriginal();
			reboomLayout.setVisibility(View.VISIBLE);
			reboomNameView.setText(displayedItem.getUser()
					.getUsername());
		} else
			reboomLayout.setVisibility(View.GONE);

		// set like count and like states
		likesButton.setText(Integer.valueOf(this.item.getLikesCount()).toString());
		likesButton.setOnClickListener(new LikersClickListener(this));

		// Up to five liker avatars are loaded, one per view; views beyond the list's size are left
		// as they were, so 2 likers fill views 0 and 1 only.
		ArrayList<User> likers = this.item.getFirstLikers();
		if (likers.size() > 0) {
			ImageLoader.getInstance().displayImage(
					likers.get(0).getAvatar(), liker0AvatarView,
					imageOptions);
		}
		if (likers.size() > 1) {
			ImageLoader.getInstance().displayImage(
					likers.get(1).getAvatar(), liker1AvatarView,
					imageOptions);
		}
		if (likers.size() > 2) {
			ImageLoader.getInstance().displayImage(
					likers.get(2).getAvatar(), liker2AvatarView,
					imageOptions);
		}
		if (likers.size() > 3) {
			ImageLoader.getInstance().displayImage(
					likers.get(3).getAvatar(), liker3AvatarView,
					imageOptions);
		}
		if (likers.size() > 4) {
			ImageLoader.getInstance().displayImage(
					likers.get(4).getAvatar(), liker4AvatarView,
					imageOptions);
		}


		feedLikesView.setText(Integer.valueOf(this.item.getLikesCount()).toString());

		feedCommentsView.setText(Integer.valueOf(this.item.getCommentsCount())
				.toString());

		feedReboomsView.setText(Integer.valueOf(this.item
				.getRetweetsCount()).toString());

		// plurals for footer texts
		if (activity != null) {
			Resources res = activity.getResources();
			feedLikesTextView.setText(res.getQuantityString(R.plurals.likes,
					this.item.getLikesCount()));

			feedCommentsTextView.setText(res.getQuantityString(
					R.plurals.comments, this.item.getCommentsCount()));

			feedReboomsTextView.setText(res.getQuantityString(
					R.plurals.rebooms, this.item.getRetweetsCount()));

			// comments preview
			CharSequence commentsPreview = buildCommentsPreview();
			// An empty preview hides the view instead of leaving blank space.
			if (commentsPreview.length() > 0) {
				MovementMethod m = allCommentsView.getMovementMethod();
				// Installs LinkMovementMethod only when no movement method or a different one is
				// set, so the view-all span can be tapped.
				if ((m == null)
						|| !(m instanceof LinkMovementMethod)) {
					allCommentsView
							.setMovementMethod(LinkMovementMethod
									.getInstance());
				}
				allCommentsView.setText(commentsPreview);
				allCommentsView.setVisibility(View.VISIBLE);
			} else {
				allCommentsView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Static, holding the fragment explicitly; on a broadcast with item_need_reload true it
	 * rebinds the current item object rather than fetching a new one.
	 */
	private static class ItemReloadReceiver extends BroadcastReceiver {

		final ItemDetailFragment owner;
		ItemReloadReceiver(ItemDetailFragment owner) {
			this.owner = owner;	
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("com.dranodex.gifboom.item_need_reload",
					false)) {
				if (owner.item != null)
					owner.bindItem(owner.item);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation calls restartApp; every other id returns false so other handlers can take
		// it.
		switch (item.getItemId()) {
		case android.R.id.home:
			restartApp();
			return true;
		}

		return false;
	}

	@Override
	public void onPause() {
		// Dismissed and nulled so a later pause does not dismiss it again.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewDoubleTapped(GifWithProgressView gifView) {
		// Logged-out users get no response at all; the like task starts only if the item is not
		// already liked, but the animation plays either way.
		if (User.isLoggedIn()) {

			if (!item.isLikedByMe()) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new ItemDetailLikeTask(ItemDetailFragment.this)
							.execute(item.getItemId());
				} else {
					// Execute the task on the API v11+ specific thread pool that
					// runs tasks in parallel.
					new ItemDetailLikeTask(ItemDetailFragment.this)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item
									.getItemId());
				}																		
			}

			doubleTapLikeView.setVisibility(View.VISIBLE);
			
			AnimatorSet animatorSet = new AnimatorSet();
			// The overlay grows from 10% to full size while fading in, over 200 ms with
			// accelerating speed.
			ObjectAnimator xAnim = ObjectAnimator.ofFloat(doubleTapLikeView, "scaleX", 0.1f, 1);
			ObjectAnimator yAnim = ObjectAnimator.ofFloat(doubleTapLikeView, "scaleY", 0.1f, 1);
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(doubleTapLikeView, "alpha", 0f, 1f, 1f);

			animatorSet.playTogether(xAnim, yAnim, alphaAnim);
			// LikeAnimationListener then waits 500 ms and fades it out over 100 ms, about 800 ms
			// in all.
			animatorSet.addListener(new LikeAnimationListener(this));
			animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
			animatorSet.setDuration(200).start();
		}
	}
	
}
