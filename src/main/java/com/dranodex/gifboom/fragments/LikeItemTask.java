/*
 * Likes one item on the server in the background. When the current user has a stored Facebook
 * login, it also posts the like to the og.likes endpoint. setLikeUpdating gets true before the
 * request starts. The fragment's item is returned on success, and null signals failure to
 * onLikeFinished.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.settings.prefs.PrefsStore;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

class LikeItemTask extends AsyncTask<String, Object, Item> {

	final ItemFragment itemFragment;

	LikeItemTask(ItemFragment itemFragment) {
		this.itemFragment = itemFragment;
	}

	@Override
	protected void onPreExecute() {
		ItemFragment.setLikeUpdating(itemFragment, true);
	}

	@Override
	protected Item doInBackground(String... params) {
		return likeItem(params);
	}

	protected Item likeItem(String... params) {
		// This method must not be called on the UI thread
		Item likedItem = null;
		// Any exception, from the like call or from the Facebook post, skips the reload broadcast
		// and makes the result null, even when the server like already went through.
		try {
			ApiClient.likeItem(params[0]);

			User currentUser = User.getCurrentUser();
			// share the like on Facebook
			if (currentUser != null) {
				// The stored token and expiry are copied into a new Facebook client. With no
				// stored login the share is skipped, but the like still counts as successful.
				Authentication auth = Authentication.loadStored(
						"facebook",
						User.getCurrentUser().getId());
				if (auth != null) {
					final Facebook fb = new Facebook(
							"YOUR_FACEBOOK_APP_ID");
					fb.setAccessExpires(auth
							.getExpirationDate());
					fb.setAccessToken(auth.getToken());

					Bundle bundle = new Bundle();
					bundle.putString("object", "http://app.example/x/"
							+ itemFragment.item.getCode());
					fb.request("me/og.likes", bundle, "POST");
				}
			}
			itemFragment.item.sendReloadBroadcast(itemFragment.activity, true);
			likedItem = itemFragment.item;
		} catch (Exception e) {
			if (AppConfig.warnEnabled) {
				Log.e("ItemFragment", "Failed to download: ", e);
			}
		}
		return likedItem;
	}

	@Override
	protected void onPostExecute(Item item) {
		onLikeFinished(item);
	}

	protected void onLikeFinished(Item item) {
		// This runs after every like, whether it succeeded or not.
		new PrefsStore(
				App.getAppContext())
				.setEnabled(false);

		if (item == null) {
			Log.e("ItemFragment",
					"failed to like item");
		}

	}
}
