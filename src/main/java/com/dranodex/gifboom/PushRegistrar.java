/*
 * Saves the user id, then either asks GCM for a registration id or sends the id GCM already holds
 * to the server through DeviceRegistrar. Call setUserId before register.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers this device for push on behalf of a newly signed-up user. The user id is kept as the
 * "accountName" pref that DeviceRegistrar.unregister clears.
 */
class PushRegistrar {
	private final Context context;
	private String userId;

	PushRegistrar(Context context) {
		// The application context is kept because the background runnable can outlive the calling
		// screen.
		this.context = context.getApplicationContext();
	}

	void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Without a GCM id, GCM is asked for one and GCMIntentService.onRegistered sends it on;
	 * otherwise the held id is sent to the server off the UI thread (DeviceRegistrar retries).
	 */
	void register() {
		// Written first, even when setUserId was never called.
		App.getPrefs().edit().putString("accountName", userId).commit();

		final String registrationId = GCMRegistrar.getRegistrationId(context);
		// GCMRegistrar gives an empty string when the device has no id yet.
		if (registrationId.equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		} else {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					DeviceRegistrar.register(context, registrationId);
				}
			});
		}
	}
}
