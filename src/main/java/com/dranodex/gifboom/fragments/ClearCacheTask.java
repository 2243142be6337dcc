/*
 * Deletes the cache directory on a background thread while a translucent full-screen progress
 * dialog covers the screen. SettingsFragment starts a new task for each click and provides the
 * activity. The dialog is shown before the work starts and is dismissed only if that activity is
 * still alive.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.util.StorageUtils;

import java.io.File;

/**
 * Raw AsyncTask that deletes the directory from StorageUtils.getCacheDir() in the background,
 * behind a full-screen translucent progress dialog.
 */
@SuppressWarnings("rawtypes")
class ClearCacheTask extends AsyncTask {

	private Dialog dialog;

	final SettingsFragment fragment;
	
	ClearCacheTask(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		if (dialog == null) {
			dialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		}
		
		dialog.setContentView(R.layout.progress_dialog);
		dialog.show();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		File file = StorageUtils.getCacheDir();
		StorageUtils.deleteRecursively(file);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Activity activity = fragment.getActivity();
		
		// Dismissing after the activity is gone or finishing is skipped, and any exception from
		// dismiss is ignored so the callback cannot crash.
		if (dialog != null && activity != null && !activity.isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// Do nothing.
			}
		}
	}
	
}
