/*
 * Binds a conversation's messages to chat-style list rows. A row shows a timestamp when it opens
 * the list or comes more than five minutes after the message above, plus an optional text body. It
 * can also show a thumbnail that opens GifViewActivity with a one-media Item built from the
 * message. The message status decides the bubble's side and color, the sending spinner, the error
 * icon and whether the sender's avatar appears. Rows are recycled: the MessageViewHolder built
 * when a row is first inflated is stored in its tag and reused by later getView calls.
 */
package com.dranodex.gifboom.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.GifViewActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Media;
import com.dranodex.gifboom.model.Message;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.widget.GbMessageSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.ArrayAdapter;
import org.holoeverywhere.widget.LinearLayout;

public class MessageAdapter extends ArrayAdapter<Message> {
    private List<Message> messages;
    private Conversation conversation;
    Activity activity;
    private DisplayImageOptions imageOptions;

    public MessageAdapter(Activity activity, int textViewResourceId, Conversation conversation, List<Message> messages) {
        super(activity, textViewResourceId, 0, messages);
        this.conversation = conversation;
        this.messages = messages;
        this.activity = activity;

        // Used for both message thumbnails and sender avatars: thumb_default shows while loading
        // or for an empty URI, images are cached in memory and on disc, and corners are rounded
        // with radius 5.
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.thumb_default)
                .showImageForEmptyUri(R.drawable.thumb_default).cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(5)).build();
    }

    /**
     * Reports no rows while either the message list or the conversation is missing; the
     * conversation is read nowhere else in this adapter.
     */
    public int getCount() {
        if (messages == null || conversation == null) {
            return 0;
        }

        return messages.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder mvh = null;
        // A new row is inflated only when there is nothing to recycle. Its holder goes into the
        // tag, so the tag of a row this adapter returned can be cast back to MessageViewHolder.
        if (convertView == null) {
            mvh = new MessageViewHolder();

            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_row_message, null);

            mvh.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar_imageView);
            mvh.bodyLayout = (LinearLayout) convertView.findViewById(R.id.message_body_layout);
            mvh.wrapperLayout = (LinearLayout) convertView.findViewById(R.id.message_wrapper);
            mvh.bodyText = (TextView) convertView.findViewById(R.id.message_body_textView);
            mvh.bodyImage = (ImageView) convertView.findViewById(R.id.message_body_imageView);
            mvh.sendStatusView = (ImageView) convertView.findViewById(R.id.message_send_status_imageView);
            mvh.sendingSpinner = (GbMessageSpinner) convertView.findViewById(R.id.message_sending_spinner);
            mvh.timestampView = (TextView) convertView.findViewById(R.id.message_timestamp_textView);

            convertView.setTag(mvh);
        }
        else {
            mvh = (MessageViewHolder) convertView.getTag();
        }

        final Message message = messages.get(position);

        Message previousMessage = null;

        if (position >= 1) {
            previousMessage = messages.get(position - 1);
        }

        boolean displayTimestamp = false;

        // The timestamp shows whenever a message is more than five minutes after the one above.
        // For example, messages at 10:00 and 10:06 give a delta of 360000 ms, over 300000, so it
        // shows; 10:04 would not. A missing date on either message hides it.
        if (previousMessage != null && previousMessage.getCreatedAt() != null && message.getCreatedAt() != null) {
            long delta = message.getCreatedAt().getTime() - previousMessage.getCreatedAt().getTime();

            if (delta > 5 * 60 * 1000) // display time stamp if time between messages greater than 5 minutes
            {
                displayTimestamp = true;
            }
        }
        else if (previousMessage == null) {
            // The first row always shows its timestamp.
            displayTimestamp = true;
        }

        // Each view's visibility is set on every bind, because recycled rows still carry the
        // previous message's state.
        if (displayTimestamp) {
            mvh.timestampView.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.getDefault());
            mvh.timestampView.setText(sdf.format(message.getCreatedAt()));
        }
        else {
            mvh.timestampView.setVisibility(View.GONE);
        }

        String messageBody = message.getBody();

        if (messageBody == null || messageBody.length() == 0) {
            mvh.bodyText.setVisibility(View.GONE);
        }
        else {
            mvh.bodyText.setVisibility(View.VISIBLE);
            mvh.bodyText.setText(message.getBody());
        }

        final String movieUrl = message.getMovieUrl();
        String thumbUrl = message.getThumbUrl();

        // The thumbnail shows only when both the thumbnail and movie URLs are present and neither
        // is the text "null".
        if (thumbUrl != null && !thumbUrl.equals("null") && movieUrl != null && !movieUrl.equals("null")) {
            mvh.bodyImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(thumbUrl, mvh.bodyImage, imageOptions);

            // The listener is replaced on every bind, so a recycled row opens the message it now
            // displays, captured in the final local.
            mvh.bodyImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds an Item keyed by the message id with a single Media holding the
                    // message's URLs and size, and hands it to GifViewActivity under the
                    // com.dranodex.gifboom.item extra.
                    Item item = new Item();

                    item.setItemId(message.getId());

                    item.setMedias(new ArrayList<Media>());
                    Media media = new Media();
                    item.getMedias().add(media);

                    media.setMovieUrl(message.getMovieUrl());
                    media.setFullUrl(message.getFullUrl());
                    media.setThumbUrl(message.getThumbUrl());
                    media.setWidth(message.getWidth());
                    media.setHeight(message.getHeight());

                    Intent intent = new Intent(activity, GifViewActivity.class);
                    intent.putExtra("com.dranodex.gifboom.item", item);
                    activity.startActivity(intent);
                }
            });
        }
        else {
            mvh.bodyImage.setVisibility(View.GONE);
        }

        // Statuses 0, 2 and 3 align right on the embossed bubble, 1 aligns right on the green
        // bubble, and any other value aligns left on the gray bubble.
        switch (message.getStatus()) {
            case 0:
            case 2:
            case 3: {
                mvh.wrapperLayout.setGravity(Gravity.RIGHT);
                mvh.bodyLayout.setBackgroundResource(R.drawable.bubble_emboss);
            }
                break;
            case 1: {
                mvh.wrapperLayout.setGravity(Gravity.RIGHT);
                mvh.bodyLayout.setBackgroundResource(R.drawable.bubble_green);
            }
                break;

            default: {
                mvh.wrapperLayout.setGravity(Gravity.LEFT);
                mvh.bodyLayout.setBackgroundResource(R.drawable.bubble_gray);
            }
                break;
        }

        // Both indicators are hidden first, so only status 0 shows the spinner and only status 2
        // shows the error icon.
        mvh.sendingSpinner.setVisibility(View.GONE);

        mvh.sendStatusView.setVisibility(View.GONE);

        switch (message.getStatus()) {
            case 0:

                mvh.sendingSpinner.setVisibility(View.VISIBLE);

                break;

            case 2:
                mvh.sendStatusView.setImageResource(R.drawable.message_error_bubble);
                mvh.sendStatusView.setVisibility(View.VISIBLE);

                break;

            default:

                break;
        }

        User sender = message.getSender();

        // The avatar appears only for status 4 with a known sender, one of the left-aligned
        // statuses; every right-aligned row hides it.
        if (sender != null && message.getStatus() == 4) {
            String photoUrl = sender.getAvatar();

            ImageLoader.getInstance().displayImage(photoUrl, mvh.avatarView, imageOptions);

            mvh.avatarView.setVisibility(View.VISIBLE);
        }
        else {
            mvh.avatarView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
