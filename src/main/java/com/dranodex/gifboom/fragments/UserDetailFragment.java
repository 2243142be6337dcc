/*
 * Shows one user's profile as a header above that user's item feed, with one set of header buttons
 * for the signed-in user's own profile and another for anyone else's. The user id travels in the
 * fragment arguments: onCreate reads a User from UserCache, createHeaderView finds the header
 * views and binds them, and LoadUserTask is started on the first resume and on each refresh.
 * bindUser copies the user field into the views and wires each button either to a background task
 * or to another screen. The base class pulls the feed through loadItems and shows it in the
 * inherited list below the header.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dranodex.gifboom.ConversationDetailActivity;
import com.dranodex.gifboom.ConversationsActivity;
import com.dranodex.gifboom.FriendListActivity;
import com.dranodex.gifboom.QuestionAnswerActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SettingsActivity;
import com.dranodex.gifboom.UserQAListActivity;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.model.UserRelationship;
import com.dranodex.gifboom.util.ListResponse;
import com.dranodex.gifboom.util.TextLinkUtils;
import com.dranodex.gifboom.util.UserCache;
import com.dranodex.gifboom.util.Utils;
import com.dranodex.gifboom.widget.FollowButton;

import java.util.Date;
import java.util.EnumSet;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

/**
 * Supplies the base feed fragment with a header view, an item loader and refresh hooks. The view
 * fields below are filled in createHeaderView and stay null until it has run.
 */
public class UserDetailFragment extends BaseFeedFragment {
	
	FollowButton followButton;
	Button subscribeButton;
	private Button messageButton;
	private Button messagesButton;
	private Button myQaButton;
	private Button askButton;
	private Button settingsButton;
	ImageView coverPhotoImage;
	ImageView avatarImage;
	TextView relationshipText;
	TextView displayNameText;
	TextView gifsCountText;
	TextView followersCountText;
	TextView followingsCountText;
	TextView subscribersCountText;
	private View gifsCountLayout;
	private View followersCountLayout;
	private View followingsCountLayout;
	private View subscribersCountLayout;
	ImageView verifiedImage;
	MenuItem refreshMenuItem;
	private Button approveButton;
	private Button ignoreButton;
	View approveLayout;
	private TextView approveText;
	private TextView bioText;
	private View userHeaderView;
	/**
	 * Captured in onCreate; the click listeners use it to build intents and dialogs.
	 */
	Activity activity;
	/**
	 * Read from UserCache in onCreate. While it is null, bindUser does nothing and the options
	 * menu stays empty.
	 */
	User user;
	
	/**
	 * Local fallback covers for users with no cover URL; pickCoverPhotoRes chooses one by id.
	 */
	private static final int[] COVER_PHOTOS = { R.raw.cover_photo_1, R.raw.cover_photo_2, R.raw.cover_photo_3, R.raw.cover_photo_4, R.raw.cover_photo_5, R.raw.cover_photo_6,
			R.raw.cover_photo_7, R.raw.cover_photo_8, R.raw.cover_photo_9, R.raw.cover_photo_10, R.raw.cover_photo_11, R.raw.cover_photo_12, R.raw.cover_photo_13, R.raw.cover_photo_14,
			R.raw.cover_photo_15, R.raw.cover_photo_16, R.raw.cover_photo_17, R.raw.cover_photo_18, R.raw.cover_photo_19, R.raw.cover_photo_20, R.raw.cover_photo_21, R.raw.cover_photo_22,
			R.raw.cover_photo_23, R.raw.cover_photo_24, R.raw.cover_photo_25, R.raw.cover_photo_26, R.raw.cover_photo_27, R.raw.cover_photo_28, R.raw.cover_photo_29, R.raw.cover_photo_30 };
	
	/**
	 * Set to false by onResume once the first LoadUserTask is started. Nothing in this class sets
	 * it back to true.
	 */
	private boolean needsUserLoad = true;
	/** True while LoadUserTask fetches the profile header; it keeps the refresh indicator on. */
	boolean refreshing;

	/**
	 * The id goes under the same key that getUserId reads; the intents below reuse that key, so a
	 * rename must change all of them.
	 */
	public static UserDetailFragment newInstance(String userId) {
		Bundle args = new Bundle();
		UserDetailFragment fragment = new UserDetailFragment();
		args.putString("com.dranodex.gifboom.userid", userId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Compares against the argument id rather than the user field, so it gives an answer before
	 * any user is loaded. It is false when no one is signed in or the signed-in user has no id.
	 */
	private boolean isCurrentUser() {
		return User.getCurrentUser() != null && User.getCurrentUser().getId() != null && User.getCurrentUser().getId().equals(getUserId());
	}

	/**
	 * The choice depends only on the id, so one user gets the same cover on every visit. Example:
	 * an id whose hashCode is 47 gives 47 % 30 = 17, which is COVER_PHOTOS[17], cover_photo_18. A
	 * missing user or id gets the first cover.
	 */
	private int pickCoverPhotoRes() {
		if (user == null || user.getId() == null) {
			return COVER_PHOTOS[0];
		} else {
			final int index = Math.abs(user.getId().hashCode()) % COVER_PHOTOS.length;
			return COVER_PHOTOS[index];
		}
	}
  
	/**
	 * Can run more than once (from createHeaderView and from the reload broadcast). Each run
	 * rewrites every view and replaces every click listener, so it must stay free of one-time side
	 * effects. It does nothing until both user and the inherited headerView are set.
	 */
	final void bindUser() {
		if (user!=null && headerView!=null) {
			if (user.getAvatar() != null) {
				ImageLoader.getInstance().displayImage(user.getAvatar(), avatarImage);
			}
			
			if (user.getCover() != null) {
				// Removes every "mini_" substring from the cover URL before loading it, so
				// ".../mini_abc.jpg" becomes ".../abc.jpg".
				ImageLoader.getInstance().displayImage(user.getCover().replace("mini_", ""), coverPhotoImage);
		    } else {
		    	coverPhotoImage.setImageResource(pickCoverPhotoRes());
		    }
			
			if (user.isOfficial()) {
				verifiedImage.setVisibility(View.VISIBLE);
			} else {
				verifiedImage.setVisibility(View.GONE);
			}
			
			showMessage(String.format("@%s", user.getUsername()));
			// The counts are turned into strings first because TextView.setText(int) would treat
			// the number as a resource id.
			gifsCountText.setText(Integer.valueOf(user.getItemsCount()).toString());
			followersCountText.setText(Integer.valueOf(user.getFollowersCount()).toString());
			followingsCountText.setText(Integer.valueOf(user.getFollowingsCount()).toString());
			subscribersCountText.setText(Integer.valueOf(user.getSubscriberCount()).toString());
			displayNameText.setText(user.getDisplayName());		
			
			// Another user's profile gets follow, subscribe, message and ask; the own-profile
			// branch below gets messages, settings and my-Q&A instead.
			if (!isCurrentUser()) {
				EnumSet<UserRelationship> relationships = UserRelationship.relationshipsOf(user);
				
				if (relationships.contains(UserRelationship.REQUESTING_CURRENT_USER)) {
					// Shown only when this user has a pending follow request to the signed-in
					// user.
					approveText.setText(String.format(activity.getResources().getString(R.string.wants_to_follow, user.getUsername())));
					approveLayout.setVisibility(View.VISIBLE);							
					// Animates the layout's y position to 0 after a 500 ms delay, sliding the
					// approve bar into place.
					ObjectAnimator slideIn = ObjectAnimator.ofFloat(approveLayout, "y", 0);
					slideIn.setStartDelay(500); // running startDelay number of milliseconds
					slideIn.start();						
				} else {
					approveLayout.setVisibility(View.GONE);
				}
				
				// The approve and ignore handlers are attached even when the bar is hidden, so a
				// hidden bar simply receives no taps.
				approveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before Honeycomb, execute() already runs tasks in parallel. From
						// Honeycomb on, execute() runs them one at a time on a serial executor, so
						// the thread pool is named explicitly. The same pattern repeats for every
						// task in this class.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							new ApproveUserTask(UserDetailFragment.this).execute(user.getId());
						} else {
							new ApproveUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.getId());
						}		
					}
				});	
				
				ignoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							new IgnoreUserTask(UserDetailFragment.this).execute(user.getId());
						} else {
							new IgnoreUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.getId());
						}		
					}
				});	
				
				followButton.setVisibility(View.VISIBLE);						
				followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!User.isLoggedIn()) {
							promptLogin();
						} else {
							// Relationships are read again at tap time from the current user
							// field, so the follow-or-unfollow choice reflects the latest bound
							// data, not the state at bind time.
							EnumSet<UserRelationship> relationships = UserRelationship.relationshipsOf(user);
							followButton.setRelationship(relationships);
							
							// Already followed sends "unfollow"; any other state, including a
							// pending request, sends "follow".
							if (relationships.contains(UserRelationship.FOLLOWED_BY_CURRENT_USER)) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									new FollowUserTask(UserDetailFragment.this).execute(user.getId(), "unfollow");
								} else {
									new FollowUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.getId(), "unfollow");
								}								
							} else {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									new FollowUserTask(UserDetailFragment.this).execute(user.getId(), "follow");
								} else {
									new FollowUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.getId(), "follow");
								}			
							}
						}
					}
				});								
				
				// Sets the button's initial look from the state at bind time; the tap handler
				// above refreshes it again on each press.
				followButton.setRelationship(relationships);
				
				// This text depends on whether this user follows the signed-in user, not on the
				// reverse.
				if (relationships.contains(UserRelationship.FOLLOWING_CURRENT_USER)) {
					relationshipText.setText(R.string.following_text);
				} else {
					relationshipText.setText(R.string.not_following_text);
				}
				
				subscribeButton.setVisibility(View.VISIBLE);
				
				// The selected state and the label both reflect the subscription so the button
				// style matches its text.
				if (user.isSubscribedByMe()) {
					subscribeButton.setSelected(true);
					subscribeButton.setText(R.string.subscribed);
				} else {
					subscribeButton.setSelected(false);
					subscribeButton.setText(R.string.subscribe);
				}
				
				subscribeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!User.isLoggedIn()) {
							promptLogin();
						} else {
							// Like follow, the choice is read at tap time from the user field.
							if (user.isSubscribedByMe()) {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									new UnsubscribeUserTask(UserDetailFragment.this).execute(user.getId());
								} else {
									new UnsubscribeUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.getId());
								}
							} else {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									new SubscribeUserTask(UserDetailFragment.this).execute(user.getId());
								} else {
									new SubscribeUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.getId());
								}								
							}
						}
					}
				});									
				
				messageButton.setVisibility(View.VISIBLE);
				// When messaging is not allowed, the button stays visible but disabled, so it
				// cannot fire.
				if (user.isCanMessage()){
					messageButton.setEnabled(true);
					messageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, ConversationDetailActivity.class);
							intent.putExtra("com.dranodex.gifboom.userid", user.getId());
							activity.startActivity(intent);									
						}
					});
					
				} else {
					messageButton.setEnabled(false);
				}
													
				// Hides the own-profile buttons, which may still be showing from an earlier bind.
				messagesButton.setVisibility(View.GONE);						
				settingsButton.setVisibility(View.GONE);
				myQaButton.setVisibility(View.GONE);
				askButton.setVisibility(View.VISIBLE);
				askButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!User.isLoggedIn()) {
							promptLogin();
						} else {
							// An account younger than one day gets a dialog instead of the ask
							// screen. A null creation date skips the check.
							if (User.getCurrentUser().getCreatedAt()!=null && new Date(System.currentTimeMillis()).getTime() - User.getCurrentUser().getCreatedAt().getTime() < DateUtils.DAY_IN_MILLIS) {
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(R.string.ask_not_allowed);
								builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {										
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});																																				
								AlertDialog alert = builder.create();
								alert.show();
							} else {
								// Passes both the id and the username to the Q&A list for this
								// user.
								Intent intent = new Intent(activity, UserQAListActivity.class);
								intent.putExtra("com.dranodex.gifboom.userid", user.getId());
								intent.putExtra("com.dranodex.gifboom.user.alias", user.getUsername());
								activity.startActivity(intent);							
							}
						}
					}
				});							
			} else {
				// Own profile: hides the actions that target another user and shows the
				// self-service buttons.
				followButton.setVisibility(View.GONE);
				subscribeButton.setVisibility(View.GONE);
				messageButton.setVisibility(View.GONE);
				messagesButton.setVisibility(View.VISIBLE);
				settingsButton.setVisibility(View.VISIBLE);
				messagesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ConversationsActivity.class);
						activity.startActivity(intent);						
					}
				});
				settingsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, SettingsActivity.class);
						activity.startActivity(intent);									
					}
				});
				myQaButton.setVisibility(View.VISIBLE);
				askButton.setVisibility(View.GONE);
				myQaButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked even on the own-profile branch, since isCurrentUser only
						// compares ids.
						if (!User.isLoggedIn()) {
							promptLogin();
						} else {							
							Intent intent = new Intent(activity, QuestionAnswerActivity.class);
							intent.putExtra("com.dranodex.gifboom.userid", user.getId());
							activity.startActivity(intent);
						}
					}
				});									
			}
			
			StringBuilder sb = new StringBuilder();
			
			if (user.getBio() != null && !user.getBio().equals("")) {
				sb.append(user.getBio());
			}
			
			if (user.getLocation() != null && !user.getLocation().equals("")) {
				sb.append("\n");
				sb.append(user.getLocation());
			}
			
			if (user.getWebsite() != null && !user.getWebsite().equals("")) {
				sb.append("\n");
				String url = user.getWebsite();
				if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
					sb.append("http://");
				}
				sb.append(url);
			}
			
			if (sb.length()>0) {
				bioText.setText(sb.toString());
				bioText.setVisibility(View.VISIBLE);
				// Two link passes run over the same text: the app's own helper first, then
				// platform Linkify for web, email, phone and map addresses.
				TextLinkUtils.linkify(bioText);
				Linkify.addLinks(bioText, Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS|Linkify.MAP_ADDRESSES);						
			} else {
				bioText.setVisibility(View.GONE);
			}
			
			// Tapping the item count scrolls the inherited feed list back to the top instead of
			// opening a new screen.
			gifsCountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.logFlurryEvent("UserDetail_Gifs");
					listView.smoothScrollToPosition(0);												
				}
			});
			
			// Each count opens FriendListActivity with a different search_user value (4, 5 or 7)
			// and this profile's id from the arguments.
			followersCountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.logFlurryEvent("UserDetail_Followers");
					Intent intent = new Intent(activity, FriendListActivity.class);
					intent.putExtra("com.dranodex.gifboom.search_user", 4);
					intent.putExtra("com.dranodex.gifboom.userid", getUserId());
					startActivity(intent);												
				}
			});
			
			followingsCountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.logFlurryEvent("UserDetail_Followings");
					Intent intent = new Intent(activity, FriendListActivity.class);
					intent.putExtra("com.dranodex.gifboom.search_user", 5);
					intent.putExtra("com.dranodex.gifboom.userid", getUserId());										
					startActivity(intent);												
				}
			});
			
			subscribersCountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.logFlurryEvent("UserDetail_Subscribers");
					Intent intent = new Intent(activity, FriendListActivity.class);
					intent.putExtra("com.dranodex.gifboom.search_user", 7);
					intent.putExtra("com.dranodex.gifboom.userid", getUserId());										
					startActivity(intent);												
				}
			});																					
		}
	}

	/**
	 * The item list depends on whether the signed-in user has blocked this user. In both arrays,
	 * index 0 toggles the block and index 1 sends a report; any other index is ignored.
	 * Relationships are read when the dialog opens.
	 */
	private void showOptionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.options);
		EnumSet<UserRelationship> relationships = UserRelationship.relationshipsOf(user);
		if (relationships.contains(UserRelationship.BLOCKED_BY_CURRENT_USER)) {
			builder.setItems(R.array.unblock_user_actions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which==0) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							new UnblockUserTask(UserDetailFragment.this).execute(getUserId());
						} else {
							new UnblockUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId());
						}						
					} else if (which==1) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							new UserDetailReportTask(UserDetailFragment.this).execute(getUserId(), "Reported from Android. Reason not implemented yet.");
						} else {
							new UserDetailReportTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId(), "Reported from Android. Reason not implemented yet.");
						}						
					}
				}
			});
		} else {
			builder.setItems(R.array.block_user_actions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which==0) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							new UserDetailBlockTask(UserDetailFragment.this).execute(getUserId());
						} else {
							new UserDetailBlockTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId());
						}						
					} else if (which==1) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							new UserDetailReportTask(UserDetailFragment.this).execute(getUserId(), "Reported from Android. Reason not implemented yet.");
						} else {
							new UserDetailReportTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId(), "Reported from Android. Reason not implemented yet.");
						}						
					}
				}
			});
		}
	
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected View createHeaderView() {	
		// Inflated without a parent; the base class decides where the header goes.
		userHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_header, null);
		
		verifiedImage = (ImageView) userHeaderView.findViewById(R.id.verified_imageView);
		coverPhotoImage = (ImageView) userHeaderView.findViewById(R.id.cover_photo_imageView);
		avatarImage = (ImageView) userHeaderView.findViewById(R.id.user_avatar_imageView);
		relationshipText = (TextView) userHeaderView.findViewById(R.id.relationship_textView);
		displayNameText = (TextView) userHeaderView.findViewById(R.id.displayName_textView);
		gifsCountText = (TextView) userHeaderView.findViewById(R.id.gifs_count_textView);
		followersCountText = (TextView) userHeaderView.findViewById(R.id.followers_count_textView);
		followingsCountText = (TextView) userHeaderView.findViewById(R.id.followings_count_textView);
		subscribersCountText = (TextView) userHeaderView.findViewById(R.id.subscribers_count_textView);
		followButton = (FollowButton) userHeaderView.findViewById(R.id.relation_button);
		subscribeButton = (Button) userHeaderView.findViewById(R.id.subscribe_button);
		approveButton = (Button) userHeaderView.findViewById(R.id.approve_button);
		ignoreButton = (Button) userHeaderView.findViewById(R.id.ignore_button);
		approveLayout = userHeaderView.findViewById(R.id.approve_layout);
		approveText = (TextView) userHeaderView.findViewById(R.id.approve_textView);
		bioText = (TextView) userHeaderView.findViewById(R.id.bio_textView);
		messageButton = (Button) userHeaderView.findViewById(R.id.message_button);
		messagesButton = (Button) userHeaderView.findViewById(R.id.messages_button);
		myQaButton = (Button) userHeaderView.findViewById(R.id.myqa_button);
		askButton = (Button) userHeaderView.findViewById(R.id.ask_button);
		settingsButton = (Button) userHeaderView.findViewById(R.id.settings_button);
		gifsCountLayout = userHeaderView.findViewById(R.id.gifs_count_layout);
		followersCountLayout = userHeaderView.findViewById(R.id.followers_count_layout);
		followingsCountLayout = userHeaderView.findViewById(R.id.followings_count_layout);
		subscribersCountLayout = userHeaderView.findViewById(R.id.subscribers_count_layout);
		
		// Binds at once if the user is already cached; otherwise bindUser does nothing until a
		// later call.
		bindUser();
	    return userHeaderView;
	}

	@Override
	protected ListResponse<Item> loadItems(Date since) throws JsonParseException {
		final String userId = getUserId();
		if (userId == null) {
			return new ListResponse<Item>();
		} else {
			return ApiClient.getUserTimeline(userId, since);
		}
	}

	@Override
	public void refresh() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new LoadUserTask(UserDetailFragment.this).execute(getUserId());
		} else {
			new LoadUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId());
		}
		super.refresh();
	}

	/**
	 * Relies on the arguments set by newInstance; a fragment built any other way has no arguments
	 * to read.
	 */
	public String getUserId() {
		return getArguments().getString("com.dranodex.gifboom.userid");
	}

	/**
	 * Returns whatever UserCache holds for the argument id; nothing is fetched here.
	 */
	protected User loadUser() {
		return UserCache.getInstance().getUser(getUserId());
	}

	/**
	 * Shows a spinning action view while either the feed (loading) or the header (refreshing) is
	 * busy, and removes it once both are done. refreshMenuItem is created only on the own profile,
	 * so this does nothing elsewhere.
	 */
	protected void updateRefreshIndicator() {
		if (refreshMenuItem != null) {
			if (loading || refreshing) {
				if (getActivity() != null) {
					// A fresh spinner view is inflated on each busy call and replaces any earlier
					// one.
					ImageView refreshActionView = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.actionbar_refresh_progress, null);
					Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
					rotation.setRepeatCount(Animation.INFINITE);
					refreshActionView.startAnimation(rotation);
					refreshMenuItem.setActionView(refreshActionView);
				}
			} else {
				// The animation is cleared before the view is dropped so no rotation keeps running
				// on a detached view.
				if (refreshMenuItem.getActionView() != null) {
					refreshMenuItem.getActionView().clearAnimation();
				}
				refreshMenuItem.setActionView(null);
			}
		}
	}
	
	/**
	 * Rebinds only when the broadcast carries user_need_reload = true. The rebind uses the user
	 * field as it stands and fetches nothing.
	 */
	protected BroadcastReceiver userReloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean userNeedReload = intent.getBooleanExtra("com.dranodex.gifboom.user_need_reload", false);
			if (userNeedReload) {			
				bindUser();
			}
		}
	};

	/**
	 * The user is read from the cache here so that the first header bind and the options menu have
	 * data before any network load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity = getActivity();
		user = loadUser();	
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items from other fragments do not pile up. Only a signed-in viewer with
		// a loaded user gets an item: refresh on the own profile, an options button on anyone
		// else's.
		menu.clear();
		if (user != null && User.isLoggedIn()) {
			if (isCurrentUser()) {
				refreshMenuItem = menu.add(0, R.id.menuitem_refresh_user, 0, R.string.action_bar_refresh);
				refreshMenuItem.setIcon(R.drawable.gd_action_bar_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add(0, R.id.menuitem_settings_user, 0, R.string.action_bar_refresh)
						.setIcon(R.drawable.action_bar_setting).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}
	
	/**
	 * Home calls restartApp rather than a plain back navigation. The settings item opens the
	 * block/report dialog, and the refresh item reloads both header and feed.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				restartApp();
				return true;
			case R.id.menuitem_block_user:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new UserDetailBlockTask(UserDetailFragment.this).execute(getUserId());
				} else {
					new UserDetailBlockTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId());
				}
				return true;
			case R.id.menuitem_unblock_user:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new UnblockUserTask(UserDetailFragment.this).execute(getUserId());
				} else {
					new UnblockUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId());
				}
				return true;
			case R.id.menuitem_report_user:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new UserDetailReportTask(UserDetailFragment.this).execute(getUserId(), "Reported from Android. Reason not implemented yet.");
				} else {
					new UserDetailReportTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId(), "Reported from Android. Reason not implemented yet.");
				}
				return true;	
			case R.id.menuitem_settings_user:
				showOptionsDialog();
				return true;
			case R.id.menuitem_refresh_user:								
				refresh();
				return true;
			default:				
				return super.onOptionsItemSelected(item);				
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the spinner when the screen leaves the foreground; updateRefreshIndicator puts it
		// back when a load is still running.
		if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
			refreshMenuItem.getActionView().clearAnimation();
			refreshMenuItem.setActionView(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();	
		// needsUserLoad starts true, so the user is fetched on the first resume only. Later resumes
		// reuse the bound data.
		if (needsUserLoad) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new LoadUserTask(UserDetailFragment.this).execute(getUserId());
			} else {
				new LoadUserTask(UserDetailFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserId());
			}				
			needsUserLoad = false;
		}
	}



}
