// Stands in for the Crittercism crash reporting client (not served): its start is written to the log.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {

	private Crittercism() {
	}

	/** Starts crash reporting for the app id. */
	public static void a(Context context, String appId) {
		// Only writes a log line, unlike the Crittercism client, which also reports crashes.
		Log.i("Crittercism", "crash reporting started for " + appId + " in " + context.getPackageName());
	}
}
