// Stands in for an outside flag store (not served): keeps its flag in SharedPreferences.
package com.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	private final SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences("com.settings.prefs", Context.MODE_PRIVATE);
	}

	public void setEnabled(boolean enabled) {
		prefs.edit().putBoolean("enabled", enabled).commit();
	}
}
