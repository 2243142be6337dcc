/*
 * Likes an item on a background thread. When the current user has a stored facebook
 * authentication, it also posts the like to Facebook with that token and expiry. The like state is
 * switched on in onPreExecute, before the request runs, and onItemLiked only logs when the result
 * is null.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;

@SuppressWarnings("deprecation")
class ItemDetailLikeTask extends AsyncTask {
    final ItemDetailFragment fragment;

    ItemDetailLikeTask(ItemDetailFragment itemDetailFragment) {
        super();
        fragment = itemDetailFragment;
    }

    protected Item likeItem(String... itemIds) {
        try {
            // Any exception from here on makes the method return null, including one from the
            // Facebook request after this like call has already succeeded.
            ApiClient.likeItem(itemIds[0]);
            if (User.getCurrentUser() != null) {
				Authentication facebookAuth = Authentication.loadStored("facebook", User.getCurrentUser().getId());
				if (facebookAuth != null) {
					// publish the like to Facebook
					com.facebook.android.Facebook fbReq = new com.facebook.android.Facebook("YOUR_FACEBOOK_APP_ID");
					fbReq.setAccessExpires(facebookAuth.getExpirationDate());
					fbReq.setAccessToken(facebookAuth.getToken());
					Bundle params = new Bundle();
					// The posted object is built from the fragment item's code, not from the id
					// passed in itemIds.
					params.putString("object", "http://app.example/x/" + fragment.item.getCode());
					fbReq.request("me/og.likes", params, "POST");
				}
			}

            // sendReloadBroadcast runs on the background thread, and only after every earlier step
            // has succeeded.
            fragment.item.sendReloadBroadcast(fragment.activity, true);
        }
        catch (Exception exception) {
            if (AppConfig.warnEnabled)
                Log.e("ItemFragment", "Failed to download: ", exception);
            return null;
        }
        return fragment.item;
    }

    @Override
	protected Object doInBackground(Object... params) {
		return likeItem((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onItemLiked((Item) result);
	}
    
    protected void onItemLiked(Item item) {
		new com.b.a.a_2(App.getAppContext()).c(false);
        if (item == null) {
            Log.e("ItemFragment", "failed to like item");
        }
    }

    @Override
	protected void onPreExecute() {
		fragment.updateLikeState(true);
	}
}
