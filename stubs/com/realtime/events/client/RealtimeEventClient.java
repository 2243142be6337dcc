// Stands in for the realtime events analytics client (not served): events are written to the log.
package com.realtime.events.client;

import android.util.Log;

import java.util.Map;

public final class RealtimeEventClient {
	private static final RealtimeEventClient instance = new RealtimeEventClient();

	public static RealtimeEventClient getInstance() {
		return instance;
	}

	public void logEvent(String event, Map<String, String> parameters, boolean timed) {
		Log.i("RealtimeEventClient", "event " + event + (parameters != null ? " " + parameters : "")
				+ (timed ? " (timed)" : ""));
	}
}
