/*
 * Plain holder of row widget references (images, text views, a GIF view, a container, a progress
 * bar, buttons and a divider) that subclasses extend with layout-specific views; it has no
 * behavior and every field stays null until assigned.
 */
package com.dranodex.gifboom.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranodex.gifboom.widget.GifWithProgressView;

import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ProgressBar;

class BaseViewHolder {
    ImageView avatarView, iconView, thumbView;
    TextView titleView, subtitleView, infoView, countView;
    TextView extraView, nameView, captionView, labelView;
    TextView dateView, statusView;
    GifWithProgressView gifView;
    LinearLayout container;
    ProgressBar progressBar;
    ImageButton playButton, actionButton;
    View divider;
}
