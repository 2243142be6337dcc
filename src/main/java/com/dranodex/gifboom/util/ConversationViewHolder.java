/*
 * Caches one conversation row's child views for reuse by ConversationsArrayAdapter.
 */
package com.dranodex.gifboom.util;

import android.widget.ImageView;
import android.widget.TextView;

class ConversationViewHolder {
	ImageView avatarView;
	TextView usernameView;
	TextView bodyView;
	ImageView statusView;
}
