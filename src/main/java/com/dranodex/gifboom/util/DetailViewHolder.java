/*
 * Extends the base holder with references for a detail row: answer and question text, user and
 * timestamp, reboom, like and comment views, a header, and refresh and cancel buttons.
 */
package com.dranodex.gifboom.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.holoeverywhere.widget.LinearLayout;

class DetailViewHolder extends BaseViewHolder {
    TextView answerView, questionView;
    LinearLayout detailsLayout;
    TextView usernameView, timestampView, reboomTextView, likesView, commentsView;
    TextView likesTextView, commentsTextView;
    LinearLayout reboomLayout;
    View headerView;
    ImageButton refreshButton, cancelButton;

}
