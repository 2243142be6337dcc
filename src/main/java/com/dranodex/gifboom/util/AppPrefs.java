/*
 * Static helpers that keep two timestamps in the app's shared preferences, each stored as epoch
 * milliseconds under its own key and read through App.getPrefs().
 */
package com.dranodex.gifboom.util;

import android.content.SharedPreferences;

import com.dranodex.gifboom.App;

import java.util.Date;

public class AppPrefs {
	private static final String NEWS_SINCE = "news_since";
	private static final String LAST_USE = "last_use";
	
	public static Date getNewsSince() {
		SharedPreferences prefs = App.getPrefs();
		// An unset value gives a Date at epoch millisecond 0.
		long millis = prefs.getLong(NEWS_SINCE, 0);
		return new Date(millis);
	}
	
	public static void setNewsSince(Date since) {
		SharedPreferences prefs = App.getPrefs();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(NEWS_SINCE, since.getTime());
		edit.commit();
	}

	public static Long getLastUse() {
		SharedPreferences prefs = App.getPrefs();
		long millis = prefs.getLong(LAST_USE, 0);
		// On the first call nothing is stored yet, so the current time is saved but 0 is still
		// returned; later calls return that first-use time.
		if(millis == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			Date date = new Date(); 
			editor.putLong(LAST_USE, date.getTime());
			editor.commit();
		}
		return millis;
		
	}
}
