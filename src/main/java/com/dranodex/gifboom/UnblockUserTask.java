/*
 * Unblocks a user on the server off the main thread, in the same shape as BlockUserTask.
 * onPreExecute puts a progress dialog into the activity's shared dialog field. unblockUser makes
 * the call in the background. showUnblockResult dismisses the dialog and, when a User came back,
 * stores it on the activity and shows a toast.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class UnblockUserTask extends AsyncTask<String, Void, User> {
	final UserDetailActivity activity;

	UnblockUserTask(UserDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Expects the target as values[0]. Each of the three caught failures leaves user null, which
	 * showUnblockResult treats as no change.
	 */
	protected User unblockUser(String... values) {
		User user = null;
		
		try {
			Utils.logFlurryEvent("UserDetail_UnBlockUser");
			user = ApiClient.unblockUser(values[0]);
		} catch (UnsupportedEncodingException ex) {
          	if (AppConfig.warnEnabled) {
				Log.e("UserDetailActivity", "Failed to follow: ", ex);
			}
        } catch (IOException ex) {
        	if (AppConfig.warnEnabled) {
				Log.e("UserDetailActivity", "Failed to follow: ", ex);
			}
        } catch (ApiException ex) {
			ex.printStackTrace();
		}
		
		return user;
	}

	protected void showUnblockResult(User user) {
		// Skipped while the activity is finishing, so no dismiss is tried on a window that is
		// going away. The field is cleared so the next task starts from null.
		if (activity.dialog != null && !activity.isFinishing()) {
			activity.dialog.dismiss();
			activity.dialog = null;
		}
		
		if (user != null) {
			// Set here, on the main thread, where the activity reads it.
			activity.user = user;
			Toast.makeText(activity, R.string.user_unblocked, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected User doInBackground(String... values) {
		return unblockUser(values);
	}

	@Override
	protected void onPostExecute(User result) {
		showUnblockResult(result);
	}

	@Override
	protected void onPreExecute() {
		if (!activity.isFinishing()) {
			activity.dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
	        activity.dialog.setContentView(R.layout.progress_dialog);
	        activity.dialog.show();
		}
	}
}
