/*
 * Binds an item's comments to list rows for ItemCommentsActivity, reading the comments straight
 * from the item rather than from ArrayAdapter's own storage. Each row shows avatar, author,
 * linkified body and relative time. Tapping the avatar or name opens a menu to view the profile,
 * reply or delete, and a separate delete control appears for the comment's author or the item's
 * owner. Replies prefill the host activity's comment box, or send a logged-out user to
 * LoginActivity. Deletion asks for confirmation and hands the comment to DeleteCommentTask, which
 * calls the server and updates the list on success.
 */
package com.dranodex.gifboom.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.ItemCommentsActivity;
import com.dranodex.gifboom.LoginActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.UserDetailActivity;
import com.dranodex.gifboom.model.Comment;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;

public class CommentsArrayAdapter extends ArrayAdapter<Comment> {
	public static int defaultValue = 1;

	/**
	 * The request code of the login prompt (BaseActivity.promptLogin) that ItemCommentsActivity
	 * shows before a comment is posted.
	 */
	public static final int REQUEST_CODE_LOGIN_TO_COMMENT = 9999;

	/**
	 * Package-private because DeleteCommentTask reads both to show its toast and update the
	 * comment list. The activity must be an ItemCommentsActivity, since the reply handlers cast it
	 * to one.
	 */
	Activity activity;
	/**
	 * Source of every row: getCount and getView read its comment list, so changes to that list
	 * show after notifyDataSetChanged.
	 */
	Item item;

	/**
	 * Built once per adapter: a placeholder image while loading or when the URL is empty, caching
	 * in memory and on disk, and corners rounded with radius 5.
	 */
	private DisplayImageOptions displayOptions;

	public CommentsArrayAdapter(Activity activity, int textViewResourceId, Item item) {

		super(activity, textViewResourceId);
		this.activity = activity;
		this.item = item;

		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.thumb_default)
				.showImageForEmptyUri(R.drawable.thumb_default).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
	}

	/**
	 * The count comes from the item, not from ArrayAdapter's internal list, which the super
	 * constructor leaves empty; a null item or a null comment list gives 0.
	 */
	public int getCount() {
		if (item != null && item.getComments() != null)
			return item.getComments().size();
		else
			return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder = null;

		// Only a new row is inflated and searched for its child views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent the root's layout attributes are not applied, and the list gives
			// the row its default layout parameters.
			convertView = vi.inflate(R.layout.comment_row, null);
			holder = new CommentViewHolder();

			holder.bodyView = (TextView) convertView
					.findViewById(R.id.comment_body_textView);
			holder.timestampView = (TextView) convertView
					.findViewById(R.id.comment_timestamp_textView);
			holder.usernameView = (TextView) convertView
					.findViewById(R.id.comment_username_textView);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_avatar_imageView);
			holder.replyButton = (ImageButton) convertView
					.findViewById(R.id.comment_button);
			holder.deleteButton = (TextView)convertView.findViewById(R.id.delete_button);

			convertView.setTag(holder);
		} else
			holder = (CommentViewHolder) convertView.getTag();

		if (item != null) {

			final Comment comment = item.getComments().get(position);
			// Links the comment back to its item so DeleteCommentTask can read the item id from
			// the comment alone.
			comment.setItem(item);

			if (comment != null) {
				ImageView avatarView = holder.avatarView;
				String avatarUrl = comment.getUser().getAvatar();
				ImageLoader.getInstance().displayImage(avatarUrl, avatarView,
						displayOptions);
				avatarView.setClickable(true);

				TextView bodyView = holder.bodyView;
				bodyView.setText(comment.getBody());
				TextLinkUtils.linkify(bodyView);

				TextView timestampView = holder.timestampView;
				// Shows age relative to now at minute resolution, for example "5 minutes ago"; it
				// is computed at bind time and changes only when the row is bound again.
				timestampView
						.setText(DateUtils
								.getRelativeTimeSpanString(
										comment.getCreatedAt().getTime(),
										System.currentTimeMillis(),
										DateUtils.MINUTE_IN_MILLIS).toString());

				TextView usernameView = holder.usernameView;
				usernameView.setText(comment.getUser().getUsername());
				usernameView.setClickable(true);

				// One listener per bind, shared by avatar and name, so it captures this row's
				// comment; a recycled row gets a fresh listener.
				OnClickListener menuClickListener = new OnClickListener() {
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						Resources res = activity.getResources();

						// Option order matters: the click index below maps 0 to profile, 1 to
						// reply and 2 to delete, and index 2 exists only when canBeManagedBy
						// allows the current user.
						String[] options;
						if (comment.canBeManagedBy(User.getCurrentUser())) {
							options = new String[] {
									res.getString(R.string.view_profile),
									res.getString(R.string.reply_user),
									res.getString(R.string.delete_comment) };
						} else {
							options = new String[] {
									res.getString(R.string.view_profile),
									res.getString(R.string.reply_user) };
						}

						builder.setItems(options,

						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								if (which == 0) {
									Intent i = new Intent(activity,
											UserDetailActivity.class);
									// The comment author's id travels under this extra key.
									i.putExtra("com.dranodex.gifboom.userid",
											comment.getUser().getId());
									activity.startActivity(i);
								} else if (which == 1) {
									// For an author named "ann" the comment box is prefilled with
									// "@ann ", trailing space included; a logged-out user goes to
									// LoginActivity instead.
									if (User.isLoggedIn()) {
										((ItemCommentsActivity) activity)
												.prefillCommentText("@"
														+ comment.getUser()
																.getUsername()
														+ " ");
									} else {
										Intent i = new Intent(activity,
												LoginActivity.class);
										activity.startActivity(i);
									}
								} else if (which == 2) {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											activity);
									builder.setMessage(R.string.delete_comment_confirmation);

									builder.setPositiveButton(
											android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// This path removes the row and refreshes before the
													// server call, so the comment disappears at once;
													// DeleteCommentTask lowers the item's comment count
													// only after a successful delete and shows an error
													// toast otherwise.
													item.getComments().remove(
															comment);
													notifyDataSetChanged();

													// From Honeycomb on, execute runs tasks one at a
													// time, so the thread pool executor is named to keep
													// the delete from waiting behind other tasks.
													if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
														new DeleteCommentTask(CommentsArrayAdapter.this)
																.execute(comment);
													} else {
														// Call the new method
														// onto the AsyncTask
														// done in honeycomb
														new DeleteCommentTask(CommentsArrayAdapter.this)
																.executeOnExecutor(
																		AsyncTask.THREAD_POOL_EXECUTOR,
																		comment);
													}

												}
											});
									builder.setNegativeButton(
											android.R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();

												}
											});
									builder.show();

								}
							}
						});

						AlertDialog alert = builder.create();
						alert.show();

					};
				};

				usernameView.setOnClickListener(menuClickListener);
				avatarView.setOnClickListener(menuClickListener);

				ImageButton replyButton = holder.replyButton;
				// Repeats the menu's reply action; for a logged-out user it also plays a
				// slide-in-from-top transition into LoginActivity.
				replyButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (User.isLoggedIn()) {
							((ItemCommentsActivity) activity)
									.prefillCommentText("@"
											+ comment.getUser().getUsername()
											+ " ");
						} else {
							Intent i = new Intent(activity, LoginActivity.class);
							activity.startActivity(i);
							activity.overridePendingTransition(
									R.anim.slide_in_top, R.anim.slide_out_bottom);
						}
					}
				});

				// Shown only to a logged-in user who wrote the comment or owns the item; this test
				// is separate from the canBeManagedBy check the menu uses.
				if (User.isLoggedIn()
						&& (comment.getUser().getId()
								.equals(User.getCurrentUser().getId())
						 || item.getUser().getId()
									.equals(User.getCurrentUser().getId()))) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setClickable(true);

					holder.deleteButton.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							new AlertDialog.Builder(activity)
									.setTitle(android.R.string.dialog_alert_title)
									.setMessage(
											R.string.delete_comment_confirmation)
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													//delete comment

													if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
														new DeleteCommentTask(CommentsArrayAdapter.this)
																.execute(comment);
													} else {
														// Call the new method
														// onto the AsyncTask
														// done in honeycomb
														new DeleteCommentTask(CommentsArrayAdapter.this)
																.executeOnExecutor(
																		AsyncTask.THREAD_POOL_EXECUTOR,
																		comment);
													}
												}
											})
									.setNegativeButton(
											android.R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// do nothing
												}
											}).show();
						}

					});

				}
				else {
					// Needed because rows are recycled: a row that showed the control for a
					// deletable comment must hide it when bound to the next one.
					holder.deleteButton.setVisibility(View.GONE);
				}

			}
		}

		return convertView;
	}

}
