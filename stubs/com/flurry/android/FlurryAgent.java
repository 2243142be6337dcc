// Stands in for the Flurry analytics client (not served): events are written to the log.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		// Only writes a log line, unlike Flurry, which uploads the event.
		Log.i("FlurryAgent", "event " + eventId);
	}
}
