/*
 * View references for one message row, filled by MessageAdapter when a row is inflated and read
 * back from the row's tag when it is reused.
 */
package com.dranodex.gifboom.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.dranodex.gifboom.widget.GbMessageSpinner;

import org.holoeverywhere.widget.LinearLayout;

class MessageViewHolder {
    ImageView avatarView, bodyImage, sendStatusView;
    TextView timestampView, bodyText;
    LinearLayout wrapperLayout, bodyLayout;
    GbMessageSpinner sendingSpinner;

}
