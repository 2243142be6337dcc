/*
 * Extends the base holder with references for a row combining an image, music track controls, user
 * text and reboom, like and comment views, plus a MediaPlayer field that nothing here creates,
 * starts or releases.
 */
package com.dranodex.gifboom.util;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.holoeverywhere.widget.LinearLayout;

class PlayerViewHolder extends BaseViewHolder{
    ImageView imageView, musicIconView;
    MediaPlayer player;
    Button musicPlayButton, buyButton;
    TextView trackNameView, artistNameView, reboomsTextView;
    TextView usernameView, bodyView, timestampView, likesView, commentsView, reboomsView;
    TextView reboomTextView, likesTextView, commentsTextView;
    ImageView reboomIconView;
    LinearLayout reboomLayout;
    View headerView;
    ImageButton refreshButton, cancelButton;
}
