/*
 * Holds no behavior: code in the same package assigns these package-private fields once and reads
 * them on every bind, so each stays null until it is assigned.
 */
package com.dranodex.gifboom.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.dranodex.gifboom.widget.FollowButton;

import org.holoeverywhere.widget.ProgressBar;

/**
 * Child views of one user row, kept as the row's tag so findViewById runs only when the row is
 * inflated.
 */
class UserViewHolder {
  ImageView avatarView;
  TextView  usernameView;
  FollowButton followButton;
  ProgressBar progressBar;
  ImageView padlockView;
  TextView  aliasView;
  ImageView verifiedView;
}
