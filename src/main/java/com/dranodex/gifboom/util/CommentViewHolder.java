/*
 * Holds one comment row's child views so CommentsArrayAdapter looks them up once per inflated row,
 * not on every bind.
 */
package com.dranodex.gifboom.util;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class CommentViewHolder {
	ImageView avatarView;
	TextView usernameView;
	TextView bodyView;
	TextView timestampView;
	ImageButton replyButton;
	TextView deleteButton;
}
