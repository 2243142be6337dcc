/*
 * Builds a detail screen for one item: the gif sized to the screen, the author header, body text,
 * counts with plural labels, up to five liker avatars, the last three comments and an optional
 * audio track with play and buy buttons. onCreate reads screen metrics and the cached item and
 * registers a local reload receiver. onCreateView finds every view before anything is bound, so
 * bindItem must not run earlier. The like, unlike, flag, delete and load tasks each receive the
 * fragment itself. Audio state lives only in mediaPlayer, which is released on completion, on a
 * tap while playing, on error and in onPause.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.FriendListActivity;
import com.dranodex.gifboom.ItemCommentsActivity;
import com.dranodex.gifboom.ItemReblogActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.UserDetailActivity;
import com.dranodex.gifboom.model.Comment;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Media;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ItemCache;
import com.dranodex.gifboom.util.TextLinkUtils;
import com.dranodex.gifboom.widget.GifDoubleTapListener;
import com.dranodex.gifboom.widget.GifWithProgressView;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

/**
 * Detail screen for one item, whose id is read from the arguments under
 * "com.dranodex.gifboom.itemid". A cached copy, if any, is shown at once while LoadItemTask fetches
 * the item. Double taps on the gif are routed to onViewDoubleTapped.
 */
public class ItemFragment extends BaseFragment implements GifDoubleTapListener{

    Activity activity;
    /**
     * The item whose media and reboom name are shown; for a rebroadcast bindItem points it at the
     * original, otherwise at the bound item itself.
     */
    private Item currentItem;
    /**
     * The item being shown, taken from ItemCache in onCreate; counts, likers, like state and every
     * click handler read this field, not the parameter passed to bindItem.
     */
    Item item;
    private DisplayMetrics displayMetrics;
    private View reboomLayout;
    private TextView reboomText;
    private TextView bodyText;
    private ImageView userAvatar;
    private View feedRowHeader;
    private TextView username;
    private TextView timestamp;
    private LayoutInflater inflater;
    GifWithProgressView gifView;
    private DisplayImageOptions imageOptions;
    private Button likesButton;
    private Button likeButton;
    private Button commentButton;
    private Button reblogButton;
    private Button moreButton;
    ImageView doubleTapLikeImage;
    TextView allCommentsText;

    private ImageView liker0Avatar;
    private ImageView liker1Avatar;
    private ImageView liker2Avatar;
    private ImageView liker3Avatar;
    private ImageView liker4Avatar;
    AlertDialog deleteDialog;
    AlertDialog moreDialog;
    TextView feedLikesText;
    TextView feedCommentsText;
    TextView feedReboomsText;
    TextView feedLikesLabel;
    TextView feedCommentsLabel;
    TextView feedRebooms;

    Button playButton;
    private ImageView musicImage;
    private TextView musicName;
    private TextView trackArtist;
    private Button buyButton;
    Dialog dialog;

    /**
     * Null whenever no track is loading or playing; every path that stops playback releases the
     * player and sets this back to null, so the next tap builds a fresh one.
     */
    MediaPlayer mediaPlayer;

    /**
     * Registered in onCreate for the "com.dranodex.gifboom.itemid" action and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebinds only when the sender sets the reload extra to true and an item is already
            // known; the default false makes other broadcasts on the same action a no-op.
            if (intent.getBooleanExtra("com.dranodex.gifboom.item_need_reload", false) && item != null) {
                bindItem(item);
            }
        }
    };

    /**
     * Replaces the left compound drawable of a button; used to switch the play button between
     * play, loading spinner and stop.
     */
    final void setButtonIcon(Button button, int drawableResourceId) {
        Resources res = getActivity().getResources();

        Drawable drawable = res.getDrawable(drawableResourceId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(drawable, null, null, null);
        // An AnimationDrawable such as the loading spinner only animates once started.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Shows and wires the audio controls only when the primary media has a non-empty audio URL;
     * otherwise the controls keep the visibility they already had.
     */
    private void bindMedia(Item item){
        final Media media = item.getPrimaryMedia();

        if(media != null && media.getAudioUrl() != null && media.getAudioUrl().length() > 0){
            playButton.setVisibility(View.VISIBLE);
            musicImage.setVisibility(View.VISIBLE);
            musicName.setVisibility(View.VISIBLE);
            trackArtist.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);

            final String audioUrl = media.getAudioUrl();
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The first tap builds the player and its listeners; later taps reuse it until
                    // it is released.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {
                                    // The completion listener releases the player and returns the
                                    // button to the play icon so the next tap starts over.
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    setButtonIcon(playButton, R.drawable.audio_play_btn);
                                }catch (Exception ex){
                                    Log.e("ItemFragment","Got exception in ItemFragment.onCompletion(). Ex is " + ex.toString());
                                }
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                try{
                                    // Preparation is asynchronous, so the stop icon and start
                                    // happen here rather than in the click handler.
                                    setButtonIcon(playButton, R.drawable.audio_stop_btn);
                                    mediaPlayer.start();
                                }catch (Exception ex){
                                    Log.e("ItemFragment","Got exception in ItemFragment.OnPrepared(). Ex is " + ex.toString());
                                }
                            }
                        });

                    }

                    try {
                        // A player that is not playing gets the URL and starts preparing, with the
                        // spinner shown meanwhile. A tap while it is still preparing also lands
                        // here; MediaPlayer accepts setDataSource only in its idle state, so that
                        // call throws and the catch below releases the player.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.setDataSource(audioUrl);
                            setButtonIcon(playButton, R.drawable.load_spinner);
                            mediaPlayer.prepareAsync();
                        } else {
                            // A tap while playing stops by releasing the player outright rather
                            // than pausing it.
                            mediaPlayer.release();
                            mediaPlayer = null;
                            setButtonIcon(playButton, R.drawable.audio_play_btn);
                        }
                    } catch (Exception ex) {
                        Log.e("ItemFragment", "mPlayButton.Onclick caught exception " + ex.toString());
                        setButtonIcon(playButton, R.drawable.audio_play_btn);

                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                }
            });

            musicName.setText(media.getTrackName());
            trackArtist.setText(media.getTrackArtist());

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fixed store page is the fallback; the media's buy URL replaces it whenever
                    // it is non-null.
                    Uri website = Uri.parse("https://itunes.apple.com/US/");
                    if(media != null){
                        String buyUrl = media.getBuyUrl();
                        if(buyUrl != null){
                            website = Uri.parse(buyUrl);
                        }
                    }
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, website);
                    startActivity(launchBrowser);

                }
            });
        }
    }

    /**
     * Updates the like state and count locally: liking adds one and unliking subtracts one,
     * clamped so the count never drops below zero (for example, unliking at 0 leaves 0). The
     * button selection changes even when item is null; the count is touched only when it is not.
     */
    private void setLiked(boolean isLiked) {
        likeButton.setSelected(isLiked);

        if (item != null) {
            if (likeButton.isSelected()) {
                int updatedLikes = item.getLikesCount() + 1;
                item.setLikesCount(updatedLikes);
                likesButton.setText(Integer.toString(updatedLikes));
                item.setLikedByMe(true);
            } else {

                int updatedLikes = Math.max(0, item.getLikesCount() - 1);

                item.setLikesCount(updatedLikes);
                likesButton.setText(Integer.toString(updatedLikes));
                item.setLikedByMe(false);
            }
        }
    }

    /**
     * The like and unlike tasks show their outcome at once through this, before the request runs.
     */
    static void setLikeUpdating(ItemFragment fragment, boolean isLiked) {
        fragment.setLiked(isLiked);
    }

    /**
     * The argument key here must match the one getItemId reads back.
     */
    public static ItemFragment newInstance(String itemId) {
        ItemFragment fragment = new ItemFragment();

        Bundle args = new Bundle();
        args.putString("com.dranodex.gifboom.itemid", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns an empty string when there is no item, no comments or no attached activity; bindItem
     * hides the comments view in that case.
     */
    private CharSequence buildCommentsText() {
        Activity activity = getActivity();
        if (item == null || item.getComments().size() == 0 || activity == null) {
            return "";
        }

        SpannableStringBuilder result = new SpannableStringBuilder();
        // With more than three comments a bold, coloured, clickable "view all" line comes first,
        // filled with the total comment count and its plural word; tapping it opens the comments
        // screen.
        if (item.getComments().size() > 3) {
            SpannableStringBuilder viewAllComments = new SpannableStringBuilder();
            viewAllComments.append(String.format(activity.getResources().getString(R.string.view_all_comments),
                    item.getCommentsCount(),
                    activity.getResources().getQuantityString(R.plurals.comments, item.getCommentsCount())));
            viewAllComments.setSpan(new ForegroundColorSpan(0xff3399cc),
                    0,
                    viewAllComments.length(),
                    0);
            viewAllComments.setSpan(new StyleSpan(Typeface.BOLD), 0, viewAllComments.length(), 0);

            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openComments();
                }
            };

            viewAllComments.setSpan(span, 0, viewAllComments.length(), 0);
            result.append(viewAllComments);
            result.append("\n\n");

        }

        // Only the last three comments are shown inline
        int firstIndex = Math.max(0, item.getComments().size() - 3);
        int lastIndex = Math.max(0, item.getComments().size() - 1);

        for (int i = firstIndex; i <= lastIndex; i++) {
            Comment comment = item.getComments().get(i);
            SpannableStringBuilder commentText = new SpannableStringBuilder();
            // Each line is the commenter's bold grey username, a space, the body and a newline.
            commentText.append(comment.getUser().getUsername());
            commentText.setSpan(new ForegroundColorSpan(0xff999999),
                    0,
                    commentText.length(),
                    0);
            commentText.setSpan(new StyleSpan(Typeface.BOLD), 0, commentText.length(), 0);
            commentText.append(" ");
            commentText.append(comment.getBody());
            commentText.append("\n");
            result.append(commentText);
        }

        return result;
    }

    /**
     * Wires the like, comment, reboom and more buttons. Like state from the server is shown only
     * for a logged-in user; otherwise the button keeps its current selection.
     */
    private void bindActions(final Item item) {

        if (User.isLoggedIn()) {
            likeButton.setSelected(item.isLikedByMe());
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!User.isLoggedIn()) {
                    promptLogin();
                } else {
                    // The choice between like and unlike follows the item field's likedByMe flag,
                    // which setLiked keeps in step with the button.
                    if (ItemFragment.this.item.isLikedByMe()) {
                        // From Honeycomb on, tasks go to the thread pool so they run in parallel
                        // instead of queuing on AsyncTask's default serial executor; older
                        // versions use plain execute.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            new UnlikeItemTask(ItemFragment.this).execute(ItemFragment.this.item.getItemId());
                        } else {
                            new UnlikeItemTask(ItemFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ItemFragment.this.item.getItemId());
                        }

                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            new LikeItemTask(ItemFragment.this).execute(ItemFragment.this.item.getItemId());
                        } else {
                            new LikeItemTask(ItemFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ItemFragment.this.item.getItemId());
                        }
                    }
                }
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openComments();
            }
        });

        reblogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!User.isLoggedIn()){
                    promptLogin();
                }else{
                    // Started from the hosting activity with request code 2, so the result goes to
                    // the activity rather than to this fragment.
                    Intent i = new Intent(activity, ItemReblogActivity.class);
                    i.putExtra("com.dranodex.gifboom.itemid", ItemFragment.this.item.getItemId());
                    activity.startActivityForResult(i, 2);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!User.isLoggedIn()) {
                    promptLogin();
                } else {

                    // The dialog's item order fixes the meaning of which: 0 copies the item's
                    // share link to the clipboard, 1 flags the item and 2 asks for delete
                    // confirmation.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.more_actions);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText("http://www.sharesite.example/x/" + ItemFragment.this.item.getCode());
                                Toast.makeText(App.getAppContext(), R.string.item_url_copied, Toast.LENGTH_SHORT).show();
                            } else if (which == 1) {
                                // Flagging checks login again because the dialog can outlive a
                                // logout.
                                if (User.isLoggedIn()) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                        new FlagItemTask(ItemFragment.this).execute(ItemFragment.this.item.getItemId());
                                    } else {
                                        new FlagItemTask(ItemFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ItemFragment.this.item.getItemId());
                                    }
                                }
                            } else if (which == 2) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(R.string.delete_item_confirmation);
                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                            new DeleteItemTask(ItemFragment.this).execute(ItemFragment.this.item.getItemId());
                                        } else {
                                            new DeleteItemTask(ItemFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ItemFragment.this.item.getItemId());
                                        }
                                    }
                                });
                                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                // Kept in a field so onDestroy can dismiss it.
                                deleteDialog = builder.create();
                                deleteDialog.show();

                            }

                        }
                    };
                    // The owner gets its own action list, chosen when the current user's id equals
                    // the item author's id.
                    if (User.isLoggedIn() && User.getCurrentUser().getId().equals(ItemFragment.this.item.getUser().getId())) {
                        builder.setItems(R.array.item_more_actions_owner, listener);
                    } else {
                        builder.setItems(R.array.item_more_actions, listener);
                    }

                    moreDialog = builder.create();
                    moreDialog.show();
                }
            }
        });

    }

    /**
     * Started from the fragment with request code 3, so the result comes back to this fragment. It
     * reads the item field, so it needs a loaded item.
     */
    final void openComments() {
        Intent i = new Intent(activity, ItemCommentsActivity.class);
        i.putExtra("com.dranodex.gifboom.itemid", item.getItemId());
        startActivityForResult(i, 3);
    }

    /**
     * Fills every view from the item and rewires all click handlers, so calling it again after a
     * reload replaces earlier listeners rather than adding to them. Author, body, timestamp, media
     * sizing and reboom header come from the parameter; likes, likers, counts and comments come
     * from the item field.
     */
    final void bindItem(Item item) {
        Activity activity = getActivity();
        if (item == null && activity == null) return;
        bindActions(item);
        bindMedia(item);

        username.setText(item.getUser().getUsername());
        feedRowHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ItemFragment.this.item != null) {
                    // The profile choice is offered only for a rebroadcast whose original author
                    // differs from the reposter; position 0 opens the reposter and position 1 the
                    // original author.
                    boolean showUserSelect = ItemFragment.this.item.isRebroadcast() && !ItemFragment.this.item.getOriginal().getUser().getUsername().equals(ItemFragment.this.item.getUser().getUsername());
                    if (showUserSelect) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.view_profile);
                        builder.setItems(new CharSequence[]{"@" + ItemFragment.this.item.getUser().getUsername(), "@" + ItemFragment.this.item.getOriginal().getUser().getUsername()}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                switch (position) {
                                    case 0:
                                        Intent i = new Intent(getActivity(), UserDetailActivity.class);
                                        i.putExtra("com.dranodex.gifboom.userid", ItemFragment.this.item.getUser().getId());
                                        getActivity().startActivity(i);
                                        break;
                                    case 1:
                                        Intent originalUserIntent = new Intent(getActivity(), UserDetailActivity.class);
                                        originalUserIntent.putExtra("com.dranodex.gifboom.userid", ItemFragment.this.item.getOriginal().getUser().getId());
                                        getActivity().startActivity(originalUserIntent);
                                        break;
                                }
                            }
                        });
                        final AlertDialog userSelectDialog = builder.create();
                        userSelectDialog.show();
                    } else {
                        Intent i = new Intent(getActivity(), UserDetailActivity.class);
                        i.putExtra("com.dranodex.gifboom.userid", ItemFragment.this.item.getUser().getId());
                        getActivity().startActivity(i);
                    }
                }

            }
        });

        String body = item.getDisplayText();
        // An empty or null body hides the text view so it takes no space.
        if (body == null || body.equals("")) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setVisibility(View.VISIBLE);
            bodyText.setText(body);
            TextLinkUtils.linkify(bodyText);
        }

        ImageLoader.getInstance().displayImage(item.getUser().getAvatar(), userAvatar, imageOptions);

        if (item.getCreatedAt() != null) {
            // Relative time is rounded to whole minutes, so anything under a minute shows as the
            // smallest unit.
            CharSequence text = DateUtils.getRelativeTimeSpanString(item.getCreatedAt().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            timestamp.setText(text.toString());
        }
        currentItem = item;

        // For a rebroadcast the reboom header names the original author and the gif is sized from
        // the original's media.
        if (item.isRebroadcast()) {
            currentItem = item.getOriginal();
            reboomLayout.setVisibility(View.VISIBLE);
            reboomText.setText(currentItem.getUser().getUsername());
        } else {
            reboomLayout.setVisibility(View.GONE);
        }

        Media primaryMedia = currentItem.getPrimaryMedia();
        if (primaryMedia != null && gifView != null) {

            int imageWidth;
            int imageHeight;
            if (currentItem.hasMediaSource()) {
                // The longer side is fitted to the screen width minus padding and the other side
                // scaled to keep the aspect ratio, with integer division truncating. With a 720 px
                // wide screen and padding of 20: 400x300 media gives 700x525, and 300x400 media
                // gives 525x700. Multiplying before dividing keeps the precision.
                if (primaryMedia.getHeight() != 0 && primaryMedia.getWidth() != 0) {

                    // Fit the longer side to the screen width minus the frame padding
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20.0f, displayMetrics);

                    if (primaryMedia.getWidth() > primaryMedia.getHeight()) {
                        imageWidth = displayMetrics.widthPixels - padding;
                        imageHeight = primaryMedia.getHeight() * imageWidth / primaryMedia.getWidth();
                    } else {
                        imageHeight = displayMetrics.widthPixels - padding;
                        imageWidth = primaryMedia.getWidth() * imageHeight / primaryMedia.getHeight();
                    }
                } else {
                    // A zero width or height would divide by zero, so the media's default size is
                    // used instead.
                    imageWidth = primaryMedia.getDefaultWidth();
                    imageHeight = primaryMedia.getDefaultHeight();

                }

            } else {
                // Media without a source is drawn at twice its stated size.
                imageWidth = primaryMedia.getWidth() * 2;
                imageHeight = primaryMedia.getHeight() * 2;

            }


            // Requires the gif view's parent to be a FrameLayout; the cast fails otherwise.
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) gifView.getLayoutParams();
            frameParams.width = imageWidth;
            frameParams.height = imageHeight;
            gifView.setLayoutParams(frameParams);
        }

        likesButton.setText(Integer.valueOf(this.item.getLikesCount()).toString());
        likesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ItemFragment.this.activity, FriendListActivity.class);
                i.putExtra("com.dranodex.gifboom.search_user", 6);
                i.putExtra("com.dranodex.gifboom.itemid", ItemFragment.this.item.getItemId());
                startActivity(i);
            }
        });

        // Up to five avatars are filled, one per liker present; slots beyond the list's size keep
        // whatever they showed before.
        ArrayList<User> likers = this.item.getFirstLikers();

        if (likers.size() > 0) {
            ImageLoader.getInstance().displayImage(likers.get(0).getAvatar(), liker0Avatar, imageOptions);
        }

        if (likers.size() > 1) {
            ImageLoader.getInstance().displayImage(likers.get(1).getAvatar(), liker1Avatar, imageOptions);
        }

        if (likers.size() > 2) {
            ImageLoader.getInstance().displayImage(likers.get(2).getAvatar(), liker2Avatar, imageOptions);
        }

        if (likers.size() > 3) {
            ImageLoader.getInstance().displayImage(likers.get(3).getAvatar(), liker3Avatar, imageOptions);
        }

        if (likers.size() > 4) {
            ImageLoader.getInstance().displayImage(likers.get(4).getAvatar(), liker4Avatar, imageOptions);
        }

        feedLikesText.setText(Integer.valueOf(this.item.getLikesCount()).toString());
        feedCommentsText.setText(Integer.valueOf(this.item.getCommentsCount()).toString());
        feedReboomsText.setText(Integer.valueOf(this.item.getRetweetsCount()).toString());
        // Plural labels and comments need resources and an activity, so with the fragment detached
        // only the numeric counts are updated.
        if (activity != null) {
            Resources resources = activity.getResources();
            feedLikesLabel.setText(resources.getQuantityString(R.plurals.likes, this.item.getLikesCount()));
            feedCommentsLabel.setText(resources.getQuantityString(R.plurals.comments, this.item.getCommentsCount()));
            feedRebooms.setText(resources.getQuantityString(R.plurals.rebooms, this.item.getRetweetsCount()));

            CharSequence commentsText = buildCommentsText();
            if (commentsText.length() > 0) {
                MovementMethod m = allCommentsText.getMovementMethod();
                // ClickableSpan only reacts to taps when the TextView uses LinkMovementMethod; it
                // is set once and kept afterwards.
                if ((m == null) || !(m instanceof LinkMovementMethod)) {
                    allCommentsText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                allCommentsText.setText(commentsText);
                allCommentsText.setVisibility(View.VISIBLE);
            } else {
                allCommentsText.setVisibility(View.GONE);
            }
        }

    }

    public String getItemId() {
        return getArguments().getString("com.dranodex.gifboom.itemid");
    }

    @Override
    public void onViewDoubleTapped(GifWithProgressView view) {

        if(User.isLoggedIn()){
            if(!item.isLikedByMe()){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    new LikeItemTask(ItemFragment.this).execute(item.getItemId());
                } else {
                    new LikeItemTask(ItemFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getItemId());
                }
            }

            doubleTapLikeImage.setVisibility(View.VISIBLE);

            // The heart grows from 10% to full size and fades in over 200 ms with an accelerating
            // curve; once that ends it waits 500 ms and fades out over 100 ms. The view stays
            // VISIBLE at alpha 0 afterwards.
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(doubleTapLikeImage, "scaleX", 0.1f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(doubleTapLikeImage, "scaleY", 0.1f, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(doubleTapLikeImage, "alpha", 0f, 1f, 1f);
            animatorSet.playTogether(scaleX, scaleY, alpha);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(doubleTapLikeImage, "alpha", 0f).setDuration(100);
                    alpha.setStartDelay(500);
                    alpha.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
            animatorSet.setDuration(200).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Turns on the action bar's up arrow; onOptionsItemSelected handles its tap.
        getSupportActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = getActivity();

        // Screen metrics are read here because bindItem uses widthPixels to size the gif.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        // Avatars show a default thumbnail while loading or for empty URIs, are cached in memory
        // and on disk, and are drawn with rounded corners of radius 5.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.thumb_default)
                .showImageForEmptyUri(R.drawable.thumb_default)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(5))
                .build();

        // The cached copy may be null; a fresh load is started either way.
        item = ItemCache.getInstance().getItem(getItemId());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new LoadItemTask(ItemFragment.this).execute(this.getItemId());
        } else {
            new LoadItemTask(ItemFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.getItemId());
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloadReceiver,
                new IntentFilter("com.dranodex.gifboom.itemid"));

    }

    /**
     * Looks up every view before binding; bindItem assumes all of these are set. The gif view
     * reports double taps back to this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        View rootView = this.inflater.inflate(R.layout.fragment_item_detail, container, false);

        doubleTapLikeImage = (ImageView) rootView.findViewById(R.id.double_tap_to_like_imageView);

        bodyText = (TextView) rootView.findViewById(R.id.item_body_textView);
        gifView = (GifWithProgressView) rootView.findViewById(R.id.item_gif_progress_view);
        gifView.setGifDoubleTapListener(this);

        userAvatar = (ImageView) rootView.findViewById(R.id.user_avatar_imageView);
        username = (TextView) rootView.findViewById(R.id.username_textView);
        timestamp = (TextView) rootView.findViewById(R.id.timestamp_textView);
        reboomLayout = rootView.findViewById(R.id.reboomLayout);
        reboomText = (TextView) rootView.findViewById(R.id.reboom_textView);
        feedRowHeader = rootView.findViewById(R.id.feed_row_header);
        liker0Avatar = (ImageView) rootView.findViewById(R.id.liker0_avatar_imageView);
        liker1Avatar = (ImageView) rootView.findViewById(R.id.liker1_avatar_imageView);
        liker2Avatar = (ImageView) rootView.findViewById(R.id.liker2_avatar_imageView);
        liker3Avatar = (ImageView) rootView.findViewById(R.id.liker3_avatar_imageView);
        liker4Avatar = (ImageView) rootView.findViewById(R.id.liker4_avatar_imageView);

        likesButton = (Button) rootView.findViewById(R.id.item_likes_button);
        likeButton = (Button) rootView.findViewById(R.id.item_like_button);
        commentButton = (Button) rootView.findViewById(R.id.item_comment_button);
        reblogButton = (Button) rootView.findViewById(R.id.item_reblog_button);
        moreButton = (Button) rootView.findViewById(R.id.item_more_button);

        allCommentsText = (TextView) rootView.findViewById(R.id.all_comments_textView);

        feedLikesText = (TextView) rootView.findViewById(R.id.feed_likes_textView);
        feedCommentsText = (TextView) rootView.findViewById(R.id.feed_comments_textView);
        feedReboomsText = (TextView) rootView.findViewById(R.id.feed_rebooms_textView);
        feedLikesLabel = (TextView) rootView.findViewById(R.id.feed_likes_text_textView);
        feedCommentsLabel = (TextView) rootView.findViewById(R.id.feed_comments_text_textView);
        feedRebooms = (TextView) rootView.findViewById(R.id.feed_rebooms_text_textView);

        playButton = (Button)rootView.findViewById(R.id.play_button);
        musicImage = (ImageView)rootView.findViewById(R.id.music_imageView);
        musicName = (TextView)rootView.findViewById(R.id.musicName_textView);
        trackArtist = (TextView)rootView.findViewById(R.id.track_artist_textView);
        buyButton = (Button)rootView.findViewById(R.id.buy_button);

        // With a cached item the screen is filled at once; otherwise the views stay empty until a
        // later bindItem.
        if (this.item != null) {
            bindItem(this.item);
            gifView.setItem(this.item);

        }

        return rootView;
    }

    /**
     * Dismisses any open dialogs so they do not outlive the fragment, and unregisters the receiver
     * added in onCreate.
     */
    @Override
    public void onDestroy() {
        if (moreDialog != null) {
            moreDialog.dismiss();
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);

        super.onDestroy();
    }

    /**
     * Only the up arrow is handled, by restarting the app; every other item returns false so other
     * handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                restartApp();
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Pauses the gif and releases the audio player with the play icon restored, so nothing keeps
     * playing in the background and a resumed screen starts from the play state.
     */
    @Override
    public void onPause() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (gifView != null) {
            gifView.pause();
        }

        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
            setButtonIcon(playButton, R.drawable.audio_play_btn);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // Restarts the gif only once an item is known, since gifView is bound only after an item
        // is set.
        if (gifView != null && item != null) {
            gifView.play();
        }
        super.onResume();
    }

}
