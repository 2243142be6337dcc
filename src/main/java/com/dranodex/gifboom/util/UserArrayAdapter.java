/*
 * Adapts a paged ListResponse of users to list rows showing the avatar, names, private and
 * verified badges and a follow button. getView binds each row through a view holder. On a follow
 * click it either sends a logged-out user to login or hides the button, shows a spinner and starts
 * a FollowTask. That task writes the updated user back into users and calls notifyDataSetChanged.
 * The users list is the adapter's only data, and the ArrayAdapter's own storage stays empty.
 */
package com.dranodex.gifboom.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.LoginActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.model.UserRelationship;
import com.dranodex.gifboom.widget.FollowButton;

import org.holoeverywhere.widget.ProgressBar;

public class UserArrayAdapter extends ArrayAdapter<User> {

  /**
   * Package-visible so FollowTask can read and replace entries.
   */
  ListResponse<User> users;
  /**
   * FollowTask also uses this as the context for its error toast.
   */
  Activity activity;

  private DisplayImageOptions imageOptions;

  public UserArrayAdapter(Activity activity, int textViewResourceId, ListResponse<User> users) {
    super(activity, textViewResourceId);
    this.users = users;
    this.activity = activity;

        // Stub and empty-URI images share the default thumbnail; avatars are cached in memory and
        // on disc and drawn with rounded corners.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.thumb_default)
                .showImageForEmptyUri(R.drawable.thumb_default)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
  }

  public ListResponse<User> getUserList() {
    return users;
  }

  /**
   * Appends the next page in place and takes its meta; it does not call notifyDataSetChanged.
   */
  public void addUsers(ListResponse<User> newUsers) {
    users.setMeta(newUsers.getMeta());
    users.getData().addAll(newUsers.getData());
  }

  /**
   * Replaces the reference without notifying observers.
   */
  public void setUserList(ListResponse<User> users) {
    this.users = users;
  }

  @Override
  public int getCount() {
    // Counts from users rather than from the ArrayAdapter storage, and a null list or null data
    // gives zero rows.
    return users != null && users.getData() != null ? users.getData().size() : 0;
  }

  @Override
  @SuppressWarnings("deprecation")
  public View getView(final int position, View convertView, ViewGroup parent) {
    UserViewHolder viewHolder;

    // Recycled rows keep their holder in the view tag, so the findViewById lookups run once per
    // inflated row.
    if (convertView == null) {
      // inflate the list row layout
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.list_row_user, null);

      // initialize the view holder
      viewHolder = new UserViewHolder();
      viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar_imageView);
      viewHolder.usernameView = (TextView) convertView.findViewById(R.id.username_textView);
      viewHolder.followButton = (FollowButton) convertView.findViewById(R.id.follow_button);
      viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.follow_progressBar);
			viewHolder.padlockView = (ImageView) convertView.findViewById(R.id.padlock_imageView);
			viewHolder.aliasView = (TextView) convertView.findViewById(R.id.useralias_textView);
			viewHolder.verifiedView = (ImageView) convertView.findViewById(R.id.verified_imageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserViewHolder) convertView.getTag();
		}

		// Get the user
		if (this.users != null && this.users.getData().size() > position) {
			User user = this.users.getData().get(position);

      if (user != null) {
        if (user.isRequireApproval()) {
          viewHolder.padlockView.setVisibility(View.VISIBLE);
        } else {
          viewHolder.padlockView.setVisibility(View.GONE);
        }
				viewHolder.verifiedView.setVisibility(user.isOfficial() ? View.VISIBLE : View.GONE);
				viewHolder.aliasView.setText("@" + user.getUsername());
        ImageView iv = viewHolder.avatarView;
				String avatarUrl = user.getAvatar();
				ImageLoader.getInstance().displayImage(avatarUrl, iv, imageOptions);
        viewHolder.usernameView.setText(user.getDisplayName());

        final ProgressBar progressBar = viewHolder.progressBar;
        final FollowButton followButton = viewHolder.followButton;
        // Reset on every bind, so after FollowTask calls notifyDataSetChanged the row goes from
        // the spinner back to the button with the new relationship.
        followButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        followButton.setRelationship(UserRelationship.relationshipsOf(user));
        followButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!User.isLoggedIn()) {
							Intent intent = new Intent(UserArrayAdapter.this.activity, LoginActivity.class);
							UserArrayAdapter.this.activity.startActivity(intent);
						}
            else {
              followButton.setVisibility(View.GONE);
              progressBar.setVisibility(View.VISIBLE);
              // From Honeycomb on, execute runs tasks one at a time, so the thread pool lets
              // follow clicks on several rows proceed in parallel.
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // position is the final parameter captured when the row was bound.
                new FollowTask(UserArrayAdapter.this).execute(position);
              } else {
                new FollowTask(UserArrayAdapter.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
              }
            }
          }
        });
      }

		}
		return convertView;
	}

}
