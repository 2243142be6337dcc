// Stands in for an outside flag store (not served): keeps its flag in SharedPreferences.
package com.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	private final SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences("com.prefs.store", Context.MODE_PRIVATE);
	}

	public void setUploading(boolean uploading) {
		prefs.edit().putBoolean("uploading", uploading).commit();
	}
}
