/*
 * Toggles the current user's follow state toward the user at a given adapter position, off the UI
 * thread, then redraws the list. followUser runs in the background, swaps the list entry for the
 * user the server returns and adjusts the current user's following count. updateRow runs on the UI
 * thread and relies on the position field that followUser set first.
 */
package com.dranodex.gifboom.util;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.model.UserRelationship;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class FollowTask extends AsyncTask<Integer, Void, User> {

  final UserArrayAdapter adapter;
  /**
   * Set in doInBackground and read in onPostExecute, so one task instance serves one click.
   */
  private int position;

  FollowTask(UserArrayAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected User doInBackground(Integer... params) {
    return followUser(params);
  }

  @Override
  protected void onPostExecute(User user) {
    updateRow(user);
  }

  protected User followUser(Integer[] params) {
    User newUser = null;

    position = params[0];
    // An index past the list end returns null, which updateRow turns into the error toast.
    if (position >= adapter.users.getData().size()) {
      return newUser;
    }

    newUser = adapter.users.getData().get(position);
    try {
      // If the current user already follows this user, the click unfollows; otherwise it follows.
      if (UserRelationship.relationshipsOf(newUser).contains(UserRelationship.FOLLOWED_BY_CURRENT_USER)) {
        newUser = ApiClient.unfollowUser(newUser.getId());
        if (newUser != null) {
          User.getCurrentUser().setFollowingsCount(User.getCurrentUser().getFollowingsCount() - 1);
        }
      }
      else {
        newUser = ApiClient.followUser(newUser.getId());
        if (newUser != null) {
          User.getCurrentUser().setFollowingsCount(User.getCurrentUser().getFollowingsCount() + 1);
        }
      }
      adapter.users.getData().set(position, newUser);
    } catch (UnsupportedEncodingException e) {
      if (AppConfig.warnEnabled) {
        Log.e("UserArrayAdapter", "Failed to follow: ", e);
      }
    } catch (IOException e) {
      if (AppConfig.warnEnabled) {
        Log.e("UserArrayAdapter", "Failed to follow: ", e);
      }
    } catch (ApiException e) {
			e.printStackTrace();
		}

    // After a caught exception newUser still holds the user read from the list, so the row is
    // redrawn unchanged and no toast appears.
    return newUser;
  }

  protected void updateRow(User user) {
    if (user != null) {
      adapter.users.getData().set(position, user);
      adapter.notifyDataSetChanged();
    } else {
      Toast.makeText(adapter.activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
    }
  }
}
