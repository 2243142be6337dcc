/*
 * Binds a list of items to list rows, hiding pinned items and choosing among a Q&A row, a
 * queued-question row and a feed row, each with an upload-progress variant. Callers change the
 * backing ListResponse through setItems, prependItem, addItem or appendItems and then call
 * notifyDataSetChanged, which rebuilds the visible list that getCount, getItem, getItemViewType
 * and getView all index. Feed rows can play an item's audio track; playingHolder and playingMedia
 * record the one row and media that is loading or playing, and stopPlayback clears them. Row
 * buttons open detail, profile and answer screens, retry an upload through UploadIntentService, or
 * cancel it by pinning the item.
 */
package com.dranodex.gifboom.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.AnswerQuestionActivity;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.ItemDetailActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.UserDetailActivity;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Media;
import com.dranodex.gifboom.widget.GifWithProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;

/**
 * Adapter over a ListResponse that shows only the items that are not pinned. getView picks one of
 * three row builders per item: Q&A for video, question queue for unanswered, feed otherwise. Each
 * builder inflates a published layout (row type 0) or an upload layout (row type 1), stores its
 * own holder class in the view tag and casts the tag back on reuse. Each builder has view types of
 * its own, so a row is only reused by the builder that made it.
 */
public class ItemArrayAdapter extends ArrayAdapter {

	/**
	 * The full backing response, pinned items included; visibleItems holds only the unpinned ones.
	 */
	private ListResponse<Item> items;
	/**
	 * Rebuilt only by refreshVisibleItems, so it stays empty after construction until
	 * notifyDataSetChanged is first called, and getCount reports 0 until then.
	 */
	private ArrayList<Item> visibleItems;
	FragmentActivity activity;

	/**
	 * Used for avatars: the default thumb stands in while loading or for an empty URI, and images
	 * are cached in memory and on disc and drawn with rounded corners of radius 5.
	 */
	private DisplayImageOptions thumbnailOptions;
	/**
	 * Used for feed pictures and local upload thumbnails, with the default photo standing in while
	 * loading or when the URI is empty.
	 */
	private DisplayImageOptions defaultPhotoOptions;
	private static DisplayMetrics screenMetrics;

	private int screenWidth;
	private int screenHeight;

	/**
	 * The row whose MediaPlayer is preparing or playing, paired with playingMedia; both are null
	 * when no audio is active. Media is compared with this field by reference, not by equals.
	 */
	PlayerViewHolder playingHolder;
	Media playingMedia;

	public ItemArrayAdapter(FragmentActivity activity, int resourceId,
							ListResponse<Item> items) {
		// Only the activity and resource id go to the superclass; rows come from visibleItems
		// through the overridden getCount, getItem and getView.
		super(activity, resourceId);
		this.items = items;
		visibleItems = new ArrayList<Item>();

		this.activity = activity;
		this.thumbnailOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.thumb_default)
				.showImageForEmptyUri(R.drawable.thumb_default).cacheInMemory()
				.cacheOnDisc().displayer(new RoundedBitmapDisplayer(5))
				.build();

		this.defaultPhotoOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_photo)
				.showImageForEmptyUri(R.drawable.default_photo)
				.cacheInMemory().cacheOnDisc()
				.build();

		// The shared ImageLoader singleton is set up here with LIFO task order, so the most
		// recently requested image, usually a row just scrolled into view, loads first; its
		// threads run at NORM_PRIORITY - 2, which is 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				App.getAppContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1048576)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

		// The screen size is read once here; feed picture sizes are derived from these two fields,
		// which nothing in this class updates later.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Builds a row for an unanswered question: the published layout shows the time and the
	 * question with the asker mentioned, and a tap opens the answer screen.
	 */
	private View getQuestionQueueView(final int position, View convertView,
									  final Item item) {

		final CompactViewHolder holder;

		// getItemViewType returns twice the builder index plus 0 or 1, so the remainder picks the
		// layout: 0 for a published item, 1 for one with an upload state. For example, an
		// unanswered question with state NONE has type 2 and remainder 0.
		int rowType = getItemViewType(position) % 2;

		// A non-null convertView was built by this same builder for the same row type, because
		// each builder owns its own two view types, so the tag cast below matches.
		if (convertView == null) {
			holder = new CompactViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (rowType) {
				case 0:
					convertView = inflater.inflate(
							R.layout.list_row_question_queue, null);
					holder.timestampView = (TextView) convertView
							.findViewById(R.id.timestamp_textView);
					holder.questionView = (TextView) convertView
							.findViewById(R.id.question_textView);
					holder.questionLayout = (LinearLayout) convertView
							.findViewById(R.id.layout_queued_question);
					convertView.setTag(holder);
					break;
				case 1:
					convertView = inflater.inflate(
							R.layout.list_row_upload,
							null);
					holder.iconView = (ImageView) convertView
							.findViewById(R.id.feed_item_imageView);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.feed_item_textView);
					holder.refreshButton = (ImageButton) convertView
							.findViewById(R.id.feed_item_refresh_button);
					holder.cancelButton = (ImageButton) convertView
							.findViewById(R.id.feed_item_cancel_button);
					holder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.feed_item_upload_progressBar);
					convertView.setTag(holder);
					break;
			}

		} else {
			holder = (CompactViewHolder) convertView.getTag();
		}

		if(item != null) {

			TextView timestampView = holder.timestampView;
			// The time is shown relative to now at minute resolution; if this throws, for instance
			// when the item has no creation date, the view keeps whatever text it already held.
			try {
				timestampView.setText(DateUtils
						.getRelativeTimeSpanString(item.getCreatedAt()
								.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS)
						.toString());
			} catch (Exception e) {

			}
		// A title is appended as a mention: body "Why?" with title "sam" gives "Why? @sam". A null
		// or empty title adds nothing.
		String titleMention = " @" + item.getTitle();
		if(item.getTitle() == null || item.getTitle().length() == 0){
			titleMention = "";
		}
		holder.questionView.setText(item.getBody()+ titleMention);
		// Links are added only when a mention was appended.
		if(titleMention.length() > 0){
			TextLinkUtils.linkify(holder.questionView);
		}

		// A tap opens the answer screen for a result with request code 0; the item's title travels
		// under the userid key, next to the item id and the question body.
		holder.questionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Utils.logFlurryEvent("layout_queued_question_ItemClicked");
				Intent i = new Intent(activity, AnswerQuestionActivity.class);
				i.putExtra("com.dranodex.gifboom.itemid",
						item.getItemId());
				i.putExtra("com.dranodex.gifboom.userid",
						item.getTitle());

				i.putExtra("com.dranodex.gifboom.question.body",
						item.getBody());

				activity.startActivityForResult(i, 0);
				// Passing 0 for both animations switches screens with no transition.
				activity.overridePendingTransition(0,0);
			}
		});
	}

		return convertView;
	}

	/**
	 * setCompoundDrawables draws the drawable at its own bounds, so they are set to its minimum
	 * size first; without this the icon could be drawn at zero size.
	 */
	private void setButtonIcon(Button button, int resourceId) {
		Resources resources = activity.getResources();
		Drawable drawable = resources.getDrawable(resourceId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		button.setCompoundDrawables(drawable, null, null, null);

		// An animation such as the loading spinner shows only its first frame unless it is
		// started.
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) drawable;
			animation.start();
		}

	}

	/**
	 * Shows or hides the music controls of a feed row and wires its play and buy buttons. The play
	 * icon follows the shared playback state: play when this media is not the active one, stop
	 * when the active player is playing, and the spinner while it is still preparing.
	 */
	private void bindMediaRow(final com.dranodex.gifboom.model.Media media,
							  final PlayerViewHolder holder) {

		// No media, or an empty URL, hides all five music controls, so a recycled row drops the
		// previous item's track.
		if (media == null || media.getUrl() == null
				|| media.getUrl().length() <= 0) {
			holder.musicPlayButton.setVisibility(View.GONE);
			holder.musicIconView.setVisibility(View.GONE);
			holder.trackNameView.setVisibility(View.GONE);
			holder.artistNameView.setVisibility(View.GONE);
			holder.buyButton.setVisibility(View.GONE);
			return;
		} else {
			holder.musicPlayButton.setVisibility(View.VISIBLE);
			holder.musicIconView.setVisibility(View.VISIBLE);
			holder.trackNameView.setVisibility(View.VISIBLE);
			holder.artistNameView.setVisibility(View.VISIBLE);
			holder.buyButton.setVisibility(View.VISIBLE);

			// Because media is compared by reference, a row bound to an equal but separate Media
			// object shows the play icon.
			if (playingHolder == null || playingHolder.player == null
					|| playingMedia != media) {
				setButtonIcon(holder.musicPlayButton, R.drawable.audio_play_btn);
			} else {
				if (playingHolder.player.isPlaying())
					setButtonIcon(holder.musicPlayButton, R.drawable.audio_stop_btn);
				else
					setButtonIcon(holder.musicPlayButton, R.drawable.load_spinner);
			}

			final String audioUrl = media.getUrl();
			// Each click follows one of three paths: with nothing active the track starts loading,
			// a click on the active media stops it, and a click on other media stops the previous
			// row and then loads this one.
			holder.musicPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					try {
						// Each row holder gets its own player on first use, and both listeners
						// below act on this holder.
						if (holder.player == null) {
							holder.player = new MediaPlayer();
							holder.player
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											// At the end of the track the player is released and
											// playingHolder cleared, so the next click takes the
											// branch that starts loading.
											try {
												holder.player.release();
												holder.player = null;

												playingHolder = null;
												setButtonIcon(
														holder.musicPlayButton,
														R.drawable.audio_play_btn);
											} catch (Exception e) {
												logException(e);
											}
										}
									});
							holder.player
									.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

										@Override
										public void onPrepared(MediaPlayer player) {
											// A preparation that completes after another row or
											// track became active is stale: its player no longer
											// matches playingHolder.player, so it is released
											// instead of started and this row's button returns to
											// play. Any exception is logged.
											try {
												if (player == playingHolder.player) {
													setButtonIcon(
															holder.musicPlayButton,
															R.drawable.audio_stop_btn);
													player.start();
												} else {
													setButtonIcon(
															holder.musicPlayButton,
															R.drawable.audio_play_btn);
													if (holder.player != null) {
														holder.player.release();
														holder.player = null;
													}
												}
											} catch (Exception e) {
												logException(e);
											}
										}
									});
						}

						// Nothing is active. The spinner shows while prepareAsync loads the URL,
						// and the shared fields are set at once, so a second click on this row
						// takes the stop branch. A failed setDataSource resets the icon and clears
						// the fields.
						if (playingHolder == null || playingMedia == null) {
							try {
								setButtonIcon(holder.musicPlayButton,
										R.drawable.load_spinner);
								holder.player.setDataSource(audioUrl);
								holder.player.prepareAsync();
								playingHolder = holder;
								playingMedia = media;
							} catch (IOException e) {
								setButtonIcon(holder.musicPlayButton,
										R.drawable.audio_play_btn);
								holder.player = null;

								playingHolder = null;
								playingMedia = null;
							}
						} else if (playingMedia == media) {
							// Clicking the media that is active stops it and frees the player.
							playingHolder = null;
							playingMedia = null;
							holder.player.release();
							holder.player = null;
							setButtonIcon(holder.musicPlayButton,
									R.drawable.audio_play_btn);
						} else {
							// The previous row's player is released and its button reset before
							// this row starts, so at most one player holds audio resources. A row
							// recycled for other media resets its own player and keeps it.
							if (playingHolder == holder) {
								holder.player.reset();
							} else if (playingHolder.player != null) {
								playingHolder.player.release();
								playingHolder.player = null;
							}

							// The previous row's button goes back to play, even when it is this
							// same row, and the shared fields are cleared before the new track
							// loads.
							setButtonIcon(playingHolder.musicPlayButton,
									R.drawable.audio_play_btn);

							playingHolder = null;
							playingMedia = null;

							try {
								setButtonIcon(holder.musicPlayButton,
										R.drawable.load_spinner);
								holder.player.setDataSource(audioUrl);
								holder.player.prepareAsync();
								playingHolder = holder;
								playingMedia = media;
							} catch (IOException e) {
								setButtonIcon(holder.musicPlayButton,
										R.drawable.audio_play_btn);
								holder.player = null;

								playingHolder = null;
								playingMedia = null;
							}
						}
					} catch (Exception e) {
						logException(e);
						setButtonIcon(holder.musicPlayButton,
								R.drawable.audio_play_btn);
						holder.player = null;

						playingHolder = null;
						playingMedia = null;
					}
				}
			});
			holder.trackNameView.setText(media.getTrackName());
			holder.artistNameView.setText(media.getArtistName());
			// The buy button opens the media's buy URL in a viewer, or a fixed store page when the
			// media has no buy URL.
			holder.buyButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Uri uri = Uri.parse("https://itunes.apple.com/US/");
					if (media != null) {
						String buyUrl = media.getBuyUrl();
						if (buyUrl != null)
							uri = Uri.parse(buyUrl);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Writes the exception and then each stack frame as its own error line under the adapter's
	 * tag.
	 */
	private void logException(Exception e) {
		StackTraceElement[] stackTrace = e.getStackTrace();
		Log.e("ItemArrayAdapter", "Got exception " + e.toString());
		for (int i = 0; i < stackTrace.length; i++) {
			Log.e("ItemArrayAdapter", stackTrace[i].toString());
		}
	}

	/**
	 * Builds a row for an answer item: the published layout shows the author, time, like and
	 * comment counts, question and answer, with taps leading to the item and to user profiles; the
	 * upload layout shows the local thumbnail, progress, and retry or cancel controls.
	 */
	private View getQaView(final int position, View convertView,
						   final Item item) {

		final DetailViewHolder holder;

		// Same remainder rule as the question queue row: 0 selects list_row_qa and 1 selects
		// list_row_upload.
		int rowType = getItemViewType(position) % 2;

		if (convertView == null) {
			holder = new DetailViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (rowType) {
				case 0:
					convertView = inflater.inflate(R.layout.list_row_qa, null);
					holder.usernameView = (TextView) convertView
							.findViewById(R.id.username_textView);
					holder.avatarView = (ImageView) convertView
							.findViewById(R.id.user_avatar_imageView);
					holder.timestampView = (TextView) convertView
							.findViewById(R.id.timestamp_textView);
					holder.reboomLayout = (LinearLayout) convertView
							.findViewById(R.id.reboomLayout);
					holder.reboomTextView = (TextView) convertView
							.findViewById(R.id.reboom_textView);
					holder.likesView = (TextView) convertView
							.findViewById(R.id.feed_likes_textView);
					holder.commentsView = (TextView) convertView
							.findViewById(R.id.feed_comments_textView);
					holder.questionView = (TextView) convertView
							.findViewById(R.id.question_textView);
					holder.gifView = (GifWithProgressView) convertView
							.findViewById(R.id.item_gif_progress_view);
					holder.answerView = (TextView) convertView
							.findViewById(R.id.answer_textView);
					holder.detailsLayout = (LinearLayout) convertView
							.findViewById(R.id.llqa_row);
					holder.headerView = convertView
							.findViewById(R.id.feed_row_header);
					holder.likesTextView = (TextView) convertView
							.findViewById(R.id.feed_likes_text_textView);
					holder.commentsTextView = (TextView) convertView
							.findViewById(R.id.feed_comments_text_textView);
					convertView.setTag(holder);
					break;
				case 1:
					convertView = inflater.inflate(
							R.layout.list_row_upload, null);
					holder.iconView = (ImageView) convertView
							.findViewById(R.id.feed_item_imageView);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.feed_item_textView);
					holder.refreshButton = (ImageButton) convertView
							.findViewById(R.id.feed_item_refresh_button);
					holder.cancelButton = (ImageButton) convertView
							.findViewById(R.id.feed_item_cancel_button);
					holder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.feed_item_upload_progressBar);
					convertView.setTag(holder);
					break;
			}
		} else {
			holder = (DetailViewHolder) convertView.getTag();
		}

		if (item != null) {

			if (rowType == 0) {
				// For a rebroadcast, the reboom line names the original item's author.
				if (item.isRebroadcast()) {
					Item original = item.getOriginal();
					holder.reboomLayout.setVisibility(View.VISIBLE);
					holder.reboomTextView.setText(original.getUser().getUsername());
				} else {
					holder.reboomLayout.setVisibility(View.GONE);
				}

				ImageView avatar = holder.avatarView;
				String url = item.getUser().getAvatarUrl();
				ImageLoader.getInstance().displayImage(url, avatar,
						thumbnailOptions);
				holder.usernameView.setText(item.getUser().getUsername());

				TextView timestampView = holder.timestampView;
				try {
					timestampView.setText(DateUtils
							.getRelativeTimeSpanString(item.getCreatedAt()
									.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS)
							.toString());
				} catch (Exception e) {

				}

				holder.likesView.setText(Integer.valueOf(item.getLikesCount())
						.toString());
				holder.commentsView.setText(Integer.valueOf(
						item.getCommentsCount()).toString());

				Resources res = activity.getResources();

				// getQuantityString picks the plural form from the count, so 1 like and 3 likes
				// can use different wording.
				holder.likesTextView.setText(res.getQuantityString(
						R.plurals.likes, item.getLikesCount()));
				holder.commentsTextView.setText(res.getQuantityString(
						R.plurals.comments, item.getCommentsCount()));

				holder.questionView.setText(item.getTitle());
				TextLinkUtils.linkify(holder.questionView);
				// Tapping the Q&A body opens the item's detail screen, passing its id and type.
				holder.detailsLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						Utils.logFlurryEvent("QuestionTextView_ItemClicked");

						Intent intent = new Intent(activity,
								ItemDetailActivity.class);
						intent.putExtra("com.dranodex.gifboom.itemid",
								item.getItemId());
						intent.putExtra("com.dranodex.gifboom.itemtype",
								item.getType());
						activity.startActivity(intent);
						activity.overridePendingTransition(0, 0);
					}
				});
				holder.answerView.setText(item.getDisplayText());

				TextLinkUtils.linkify(holder.answerView);
				holder.headerView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chooser appears only for a rebroadcast whose original author differs
						// from the rebroadcaster; in every other case the tap opens the item
						// author's profile directly.
						boolean rebroadcastVisible = item.isRebroadcast()
								&& !item
								.getOriginal()
								.getUser()
								.getUsername()
								.equals(item.getUser().getUsername());

						if (rebroadcastVisible) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							builder.setTitle(R.string.view_profile);
							CharSequence[] items = {
									"@" + item.getUser().getUsername(),
									"@"
											+ item.getOriginal().getUser()
											.getUsername() };
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Choice 0 is the rebroadcaster, listed first in the
											// dialog, and choice 1 is the original author.
											if (which == 0) {
												Intent intent = new Intent(
														activity,
														UserDetailActivity.class);
												intent.putExtra(
														"com.dranodex.gifboom.userid",
														item.getUser().getId());
												activity.startActivity(intent);
											} else if (which == 1) {
												Intent intent = new Intent(
														activity,
														UserDetailActivity.class);
												intent.putExtra(
														"com.dranodex.gifboom.userid",
														item.getOriginal()
																.getUser()
																.getId());
												activity.startActivity(intent);
											}
										}
									});
							builder.create().show();
						} else {
							Intent intent = new Intent(activity,
									UserDetailActivity.class);
							intent.putExtra("com.dranodex.gifboom.userid",
									item.getUser().getId());
							activity.startActivity(intent);
						}
					}
				});
				// Worked size: on a 720 by 1280 screen the width is 720 - 16 = 704, since
				// COMPLEX_UNIT_PX returns the 16 unchanged; a 400 by 300 media gives 300 * 704 /
				// 400 = 528, inside the range 50 to 853. A media width of 0 gives 50.
				Media media = item.getPrimaryMedia();
				if (media != null) {
					int margin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_PX, 16,
							screenMetrics);
					int width = screenWidth - margin;
					int height = media.getWidth() == 0 ? 50 : media.getHeight()
							* width / media.getWidth();
					int maxHeight = screenHeight * 2 / 3;
					height = height < 50 ? 50 : (height > maxHeight ? maxHeight
							: height);
					// The computed size is not applied to any view here
					new LayoutParams(width, height);
				}
			} else {
				// Upload rows show a JPEG thumbnail from the item's local path; if building the
				// path or loading fails, a warning is logged and the view keeps its previous
				// image.
				ImageView iconView = holder.iconView;
				try {
					File imgFile = new File(item.getJpgPath(App
							.getAppContext()));
					String imagePath = Uri.fromFile(imgFile).toString();
					ImageLoader.getInstance().displayImage(imagePath, iconView,
							defaultPhotoOptions);
				} catch (Exception e) {
					Log.w("ItemArrayAdapter", "failed to load item thumbnail",
							e);
				}

				TextView statusView = holder.statusView;
				ProgressBar progressBar = holder.progressBar;
				// The progress bar replaces the status text only while the state is UPLOADING or
				// PREPARING; every other state shows the text.
				if (item.getState() == UploadStatus.UPLOADING
						|| item.getState() == UploadStatus.PREPARING) {
					statusView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(item.getProgress());
				} else {
					statusView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				// Retry and cancel show only for a failed upload; CONFIGURING shows the finishing
				// text, and every other state shows an empty status.
				if (item.getState().isUploadFailed()) {
					holder.refreshButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					statusView.setText(R.string.publishing_failed);
				} else {
					holder.refreshButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					if (item.getState() == UploadStatus.CONFIGURING)
						statusView.setText(R.string.finishing_publishing);
					else
						statusView.setText("");
				}

				holder.refreshButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// The item goes back to UPLOADING (its files are made) before the service
						// restarts, so the row stops showing retry. The item travels as an intent extra.
						item.setState(UploadStatus.UPLOADING);
						Intent intent = new Intent(activity,
								UploadIntentService.class);
						intent.putExtra("com.dranodex.gifboom.item", item);
						activity.startService(intent);
					}
				});

				holder.cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle(R.string.cancel_upload_dialog_title);
						builder.setMessage(R.string.cancel_upload_dialog_message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming removes the pending upload and pins the
												// item; notifyDataSetChanged then rebuilds
												// visibleItems without pinned items, so the row
												// disappears from the list.
												UploadIntentService
														.removePending(item);
												item.setPinned(true);
												notifyDataSetChanged();
												dialog.dismiss();
											}
										})
								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						builder.create().show();
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Builds a row for a plain feed item: the published layout shows the author, HTML body, time,
	 * counts, a picture sized to the screen and the music controls; the upload layout matches the
	 * Q&A upload row.
	 */
	private View getFeedView(final int position, View convertView,
							 final Item item) {

		final PlayerViewHolder holder;

		// Same remainder rule: 0 selects list_row_feed and 1 selects list_row_upload.
		int rowType = getItemViewType(position) % 2;

		if (convertView == null) {
			holder = new PlayerViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (rowType) {
				case 0:
					convertView = inflater.inflate(R.layout.list_row_feed, null);
					holder.usernameView = (TextView) convertView
							.findViewById(R.id.username_textView);
					holder.avatarView = (ImageView) convertView
							.findViewById(R.id.user_avatar_imageView);
					holder.bodyView = (TextView) convertView
							.findViewById(R.id.item_body_textView);
					holder.timestampView = (TextView) convertView
							.findViewById(R.id.timestamp_textView);
					holder.likesView = (TextView) convertView
							.findViewById(R.id.feed_likes_textView);
					holder.commentsView = (TextView) convertView
							.findViewById(R.id.feed_comments_textView);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.thumbnail_imageView);
					holder.gifView = (GifWithProgressView) convertView
							.findViewById(R.id.item_gif_progress_view);
					holder.reboomsView = (TextView) convertView
							.findViewById(R.id.feed_rebooms_textView);
					holder.reboomIconView = (ImageView) convertView
							.findViewById(R.id.reboom_imageView);
					holder.reboomLayout = (LinearLayout) convertView
							.findViewById(R.id.reboomLayout);
					holder.reboomTextView = (TextView) convertView
							.findViewById(R.id.reboom_textView);
					holder.headerView = convertView
							.findViewById(R.id.feed_row_header);
					holder.likesTextView = (TextView) convertView
							.findViewById(R.id.feed_likes_text_textView);
					holder.commentsTextView = (TextView) convertView
							.findViewById(R.id.feed_comments_text_textView);
					holder.reboomsTextView = (TextView) convertView
							.findViewById(R.id.feed_rebooms_text_textView);
					holder.musicPlayButton = (Button) convertView
							.findViewById(R.id.play_button);
					holder.musicIconView = (ImageView) convertView
							.findViewById(R.id.music_imageView);
					holder.trackNameView = (TextView) convertView
							.findViewById(R.id.musicName_textView);
					holder.artistNameView = (TextView) convertView
							.findViewById(R.id.track_artist_textView);
					holder.buyButton = (Button) convertView
							.findViewById(R.id.buy_button);
					convertView.setTag(holder);
					break;
				case 1:
					convertView = inflater.inflate(
							R.layout.list_row_upload, null);
					holder.iconView = (ImageView) convertView
							.findViewById(R.id.feed_item_imageView);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.feed_item_textView);
					holder.refreshButton = (ImageButton) convertView
							.findViewById(R.id.feed_item_refresh_button);
					holder.cancelButton = (ImageButton) convertView
							.findViewById(R.id.feed_item_cancel_button);
					holder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.feed_item_upload_progressBar);
					convertView.setTag(holder);
					break;
			}
		} else {
			// A feed row's tag is a PlayerViewHolder, which also keeps its MediaPlayer, so a
			// recycled row brings along the player it had before.
			holder = (PlayerViewHolder) convertView.getTag();
		}

		if (item != null) {

			if (rowType == 0) {
				ImageView avatar = holder.avatarView;
				String url = item.getUser().getAvatarUrl();
				ImageLoader.getInstance().displayImage(url, avatar,
						thumbnailOptions);
				holder.usernameView.setText(item.getUser().getUsername());

				TextView bodyView = holder.bodyView;
				String body = item.getDisplayText();
				// A null or empty display text hides the body view; any other text is parsed as
				// HTML and then linkified.
				if (body == null || body.equals("")) {

					bodyView.setVisibility(View.GONE);

				} else {
					bodyView.setText(Html.fromHtml(body));
					TextLinkUtils.linkify(bodyView);
					bodyView.setVisibility(View.VISIBLE);
				}

				TextView timestampView = holder.timestampView;
				try {
					timestampView.setText(DateUtils
							.getRelativeTimeSpanString(item.getCreatedAt()
									.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS)
							.toString());
				} catch (Exception e) {

				}

				holder.likesView.setText(Integer.valueOf(item.getLikesCount())
						.toString());
				holder.commentsView.setText(Integer.valueOf(
						item.getCommentsCount()).toString());
				// The rebooms count and icon are always hidden, although the rebooms label below
				// is still filled from the retweet count.
				holder.reboomsView.setVisibility(View.GONE);
				holder.reboomIconView.setVisibility(View.GONE);

				Resources res = activity.getResources();
				holder.likesTextView.setText(res.getQuantityString(
						R.plurals.likes, item.getLikesCount()));
				holder.commentsTextView.setText(res.getQuantityString(
						R.plurals.comments, item.getCommentsCount()));
				holder.reboomsTextView.setText(res.getQuantityString(R.plurals.rebooms,
						item.getRetweetsCount()));

				holder.headerView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean rebroadcastVisible = item.isRebroadcast()
								&& !item
								.getOriginal()
								.getUser()
								.getUsername()
								.equals(item.getUser().getUsername());

						if (rebroadcastVisible) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							builder.setTitle(R.string.view_profile);
							CharSequence[] items = {
									"@" + item.getUser().getUsername(),
									"@"
											+ item.getOriginal().getUser()
											.getUsername() };
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == 0) {
												Intent intent = new Intent(
														activity,
														UserDetailActivity.class);
												intent.putExtra(
														"com.dranodex.gifboom.userid",
														item.getUser().getId());
												activity.startActivity(intent);
											} else if (which == 1) {
												Intent intent = new Intent(
														activity,
														UserDetailActivity.class);
												intent.putExtra(
														"com.dranodex.gifboom.userid",
														item.getOriginal()
																.getUser()
																.getId());
												activity.startActivity(intent);
											}
										}
									});
							builder.create().show();
						} else {
							Intent intent = new Intent(activity,
									UserDetailActivity.class);
							intent.putExtra("com.dranodex.gifboom.userid",
									item.getUser().getId());
							activity.startActivity(intent);
						}
					}
				});

				// For a rebroadcast, the picture and music come from the original item, while the
				// picture tap below still opens the rebroadcast item's own id.
				Item backingItem = item;
				if (item.isRebroadcast()) {
					backingItem = item.getOriginal();
					holder.reboomLayout.setVisibility(View.VISIBLE);
					holder.reboomTextView.setText(backingItem
							.getUser()
							.getUsername());
				} else {
					holder.reboomLayout.setVisibility(View.GONE);
					backingItem = item;
				}

				Media media = backingItem.getPrimaryMedia();
				if (media != null) {
					ImageView imageView = holder.imageView;

					// Same sizing as the Q&A row, but here the clamped size is applied to the
					// picture: 704 by 528 for a 400 by 300 media on a 720 by 1280 screen.
					int margin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_PX, 16,
							screenMetrics);
					int width = screenWidth - margin;
					int height = media.getWidth() == 0 ? 50 : media.getHeight()
							* width / media.getWidth();
					int maxHeight = screenHeight * 2 / 3;
					height = height < 50 ? 50 : (height > maxHeight ? maxHeight
							: height);
					LayoutParams layoutParams = new LayoutParams(width, height);

					imageView.setLayoutParams(layoutParams);

					ImageLoader.getInstance().displayImage(
							backingItem.getMediaUrl(), imageView,
							defaultPhotoOptions);

					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(activity,
									ItemDetailActivity.class);
							intent.putExtra("com.dranodex.gifboom.itemid",
									item.getItemId());
							activity.startActivity(intent);
						}
					});

					// The backing item's media is bound, so a rebroadcast plays the original
					// item's track.
					bindMediaRow(media, holder);
				} else {
					// A recycled row drops the previous item's picture, tap and music controls.
					ImageLoader.getInstance().displayImage(null, holder.imageView,
							defaultPhotoOptions);
					holder.imageView.setOnClickListener(null);
					bindMediaRow(null, holder);
				}
			} else {
				ImageView iconView = holder.iconView;
				try {
					File imgFile = new File(item.getJpgPath(App
							.getAppContext()));
					String imagePath = Uri.fromFile(imgFile).toString();
					ImageLoader.getInstance().displayImage(imagePath, iconView,
							defaultPhotoOptions);
				} catch (Exception e) {
					Log.w("ItemArrayAdapter", "failed to load item thumbnail",
							e);
				}

				TextView statusView = holder.statusView;
				ProgressBar progressBar = holder.progressBar;
				if (item.getState() == UploadStatus.UPLOADING
						|| item.getState() == UploadStatus.PREPARING) {
					statusView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(item.getProgress());
				} else {
					statusView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
				if (item.getState().isUploadFailed()) {
					holder.refreshButton.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					statusView.setText(R.string.publishing_failed);
				} else {
					holder.refreshButton.setVisibility(View.GONE);
					holder.cancelButton.setVisibility(View.GONE);
					if (item.getState() == UploadStatus.CONFIGURING)
						statusView.setText(R.string.finishing_publishing);
					else
						statusView.setText("");
				}

				holder.refreshButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// As in the Q&A upload row, the state goes back to UPLOADING before the
						// service is started with the item as an extra.
						item.setState(UploadStatus.UPLOADING);
						Intent intent = new Intent(activity,
								UploadIntentService.class);
						intent.putExtra("com.dranodex.gifboom.item", item);
						activity.startService(intent);
					}
				});

				holder.cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle(R.string.cancel_upload_dialog_title);
						builder.setMessage(R.string.cancel_upload_dialog_message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Removing the pending upload and pinning the item
												// hides the row once notifyDataSetChanged rebuilds
												// the visible list.
												UploadIntentService
														.removePending(item);
												item.setPinned(true);
												notifyDataSetChanged();
												dialog.dismiss();
											}
										})
								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						builder.create().show();
					}
				});
			}
		}

		return convertView;
	}

	// Pinned items are left out of the visible list
	private void refreshVisibleItems() {
		// Cleared and refilled in backing order, so visible position n is the nth unpinned item.
		visibleItems.clear();
		for (Item item : items.getData()) {
			if (!item.isPinned()) {
				visibleItems.add(item);
			}
		}
	}

	/**
	 * Only visible items are indexed; a position outside 0 to getCount() - 1 throws.
	 */
	public Item getItemAt(int position) {
		return visibleItems.get(position);
	}

	/**
	 * Scans the backing data, pinned items included. Returns null when none has the id.
	 */
	public Item findItemById(String id) {
		Item item = null;

		// The first match in backing order is returned, so when ids repeat the later items are
		// never found.
		for (int i = 0; i < items.getData().size(); i++) {
			item = items.getData().get(i);
			if (item.getItemId().equals(id)) {
				return item;
			}
		}

		return null;
	}

	public Item getItemById(String id) {
		return findItemById(id);
	}

	/**
	 * Only the active row's player is released; its button icon is left as it is, but the next
	 * bind of that row shows play because both shared fields are now null.
	 */
	public void stopPlayback() {
		if (playingHolder != null) {
			if (playingHolder.player != null) {
				playingHolder.player.release();
				playingHolder.player = null;
			}
		}

		playingHolder = null;
		playingMedia = null;
	}

	/**
	 * Inserts at the front of the backing data; a null list or null item is ignored. The item
	 * becomes visible only after notifyDataSetChanged rebuilds visibleItems.
	 */
	public void prependItem(Item item) {
		if (this.items == null || item == null)
			return;

		this.items.getData().add(0, item);
	}

	/**
	 * An item that starts uploading goes to the front, as prependItem does.
	 */
	public void addItem(Item item) {
		prependItem(item);
	}

	/**
	 * Replaces the backing response; getCount and getView keep using the old visible list until
	 * notifyDataSetChanged is called.
	 */
	public void setItems(ListResponse<Item> items) {
		this.items = items;
	}

	public ListResponse<Item> getItems() {
		return this.items;
	}

	public ListResponse<Item> getResponse() {
		return this.items;
	}

	public ListResponse<Item> getListResponse() {
		return this.items;
	}

	/**
	 * The incoming meta replaces the current one and the incoming data is appended as it is, with
	 * no duplicate check. If either side is null nothing changes.
	 */
	public void appendItems(ListResponse<Item> items) {
		if (items == null || this.items == null)
			return;

		this.items.setMeta(items.getMeta());
		this.items.getData().addAll(items.getData());
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the six values getItemViewType returns, so recycled views come from the
		// matching builder and layout.
		return 6;
	}

	// Twice the builder that getView picks (0 Q&A, 1 question queue, 2 feed), plus 0 for a
	// published item or 1 for an item with an upload state
	@Override
	public int getItemViewType(int position) {
		// Example: an answer being uploaded gives 0 * 2 + 1 = 1; a published feed item gives 2 * 2
		// + 0 = 4, whose remainder 0 selects the published layout.
		Item item = visibleItems.get(position);
		int builder = item.isAnswer() ? 0 : item.isUnanswered() ? 1 : 2;
		return builder * 2 + (item.getState() == UploadStatus.NONE ? 0 : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Positions index visibleItems, the same list getItemViewType reads, so the builder chosen
		// here matches the view type the recycled row was made for.
		Item item = visibleItems.get(position);

		// Answers are checked first, so an answer item that is also unanswered uses the Q&A row.
		if (item.isAnswer()) {
			return getQaView(position, convertView, item);
		} else if (item.isUnanswered()) {
			return getQuestionQueueView(position, convertView, item);

		} else {
			return getFeedView(position, convertView, item);

		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The visible list is rebuilt before the superclass tells the list to redraw, since
		// getCount and getView read it during that redraw.
		refreshVisibleItems();
		super.notifyDataSetChanged();
	}

}
