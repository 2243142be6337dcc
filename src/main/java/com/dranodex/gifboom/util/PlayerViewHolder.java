package com.dranodex.gifboom.util;

import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class PlayerViewHolder extends BaseViewHolder{
    ImageView imageView, badgeView;
    MediaPlayer player;
    Button replyButton, closeButton;
    TextView durationView, elapsedView, textView;
}
