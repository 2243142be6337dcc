// Stands in for the GCM client library's GCMRegistrar and the push service behind it (not served):
// a plain local push service that hands registration ids to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	/**
	 * Makes a registration id for this app and delivers it, as the push service does, in a
	 * registration intent to the app's GCMIntentService (onRegistered).
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		// The id is a random UUID made on the device and senderIds is ignored, unlike the library,
		// whose id comes back from the push servers.
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		GCMBaseIntentService.runIntentInService(context, intent, GCMBroadcastReceiver.serviceClassName(context));
	}

	/** Drops the registration; the app's GCMIntentService is told through onUnregistered. */
	public static void unregister(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra("unregistered", context.getPackageName());
		GCMBaseIntentService.runIntentInService(context, intent, GCMBroadcastReceiver.serviceClassName(context));
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		// Given back as stored, unlike the library, which returns an empty id once the app version
		// has changed.
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	/** The local service keeps no receivers or retries to release. */
	public static void onDestroy(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
