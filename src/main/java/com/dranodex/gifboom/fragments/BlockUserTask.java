package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Blocks the user id given as the first parameter. Checked failures are logged and give a null
 * result.
 */
class BlockUserTask extends AsyncTask<String, Void, User> {
	final MessagesFragment fragment;

	BlockUserTask(MessagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected User doInBackground(String... params) {
		return blockUser(params);
	}

	protected User blockUser(String... params) {
		// Only the three checked exceptions are caught, so a runtime exception still ends the task
		// with an error.
		User user = null;
		try {
			// make the API call
			Utils.logFlurryEvent("UserDetail_BlockUser");
			user = ApiClient.blockUser(params[0]);

		}
		catch (UnsupportedEncodingException e) {
			// swallow the error
			if (AppConfig.warnEnabled)
				Log.e("MessageListFragment", "Failed to follow: ", e);
		}
		catch (IOException e) {
			// swallow the error
			if (AppConfig.warnEnabled)
				Log.e("MessageListFragment", "Failed to follow: ", e);
		}
		catch (ApiException e) {
			// swallow the error
			if (AppConfig.warnEnabled)
				Log.e("MessageListFragment", "Failed to follow: ", e);
		}
		return user;
	}

	protected void onPostExecute(final User user) {
		onUserBlocked(user);
	}

	protected void onUserBlocked(final User user) {
		// A null result means the call failed, and nothing is shown. On success the options menu
		// is rebuilt, unless the user has already left the screen.
		if (user != null && fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(), R.string.user_blocked, Toast.LENGTH_SHORT).show();
			ActivityCompat.invalidateOptionsMenu(fragment.getActivity());
		}
	}
}
