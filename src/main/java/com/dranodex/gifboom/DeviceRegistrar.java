/*
 * Keeps the server and GCM's local registered flag in step with this device's push registration
 * ID. register tries ApiClient.registerDevice up to five times with a randomized, doubling
 * backoff, and on success saves the ID in shared preferences and marks GCM registered. unregister
 * clears the server entry, the flag and the stored preferences. Each method broadcasts a status
 * Intent for the UI and blocks the calling thread on network calls.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.util.AppConfig;

import java.util.Random;

public class DeviceRegistrar {
	/**
	 * Shared generator for the random part of the first backoff.
	 */
	private static final Random random = new Random();

	/**
	 * Any failure is only logged, so the stored ID and account name stay in preferences when the
	 * server call throws.
	 */
	public static void unregister(final Context context) {
		Intent updateUIIntent = new Intent("com.google.ctp.UPDATE_UI");
		try {
			ApiClient.unregisterDevice();
			GCMRegistrar.setRegisteredOnServer(context, false);
			final SharedPreferences.Editor editor = App.getPrefs().edit();
			editor.remove("deviceRegistrationID");
			editor.remove("accountName");
			editor.commit();
			updateUIIntent.putExtra("Status", 3);
			context.sendBroadcast(updateUIIntent);
		} catch (final Exception e) {
			if (AppConfig.infoEnabled) {
				Log.w("DeviceRegistrar", "Unregistration error " + e.getMessage());
			}
		}
	}

	// Registers with the server, retrying with exponential backoff.
	public static boolean register(final Context context, final String registrationId) {
		Intent updateUIIntent = new Intent("com.dranodex.gifboom.UPDATE_UI");
		// Starts between 2000 and 2999 ms and doubles after each failed attempt, e.g. 2500, 5000,
		// 10000, 20000: four sleeps between five attempts.
		long backoff = random.nextInt(1000) + 2000;

		for (int i = 1; i <= 5; i++) {
			try {
				ApiClient.registerDevice(registrationId);
				final SharedPreferences.Editor editor = App.getPrefs().edit();
				editor.putString("deviceRegistrationID", registrationId);
				editor.commit();
				GCMRegistrar.setRegisteredOnServer(context, true);
				updateUIIntent.putExtra("Status", 1);
				context.sendBroadcast(updateUIIntent);
				return true;
			} catch (final Exception e) {
				// The fifth failure returns at once, without sleeping or broadcasting.
				if (i == 5) {
					return false;
				}
				try {
					Log.d("DeviceRegistrar", "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log.d("DeviceRegistrar", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag for the caller before giving up.
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
				if (AppConfig.infoEnabled) {
					Log.w("DeviceRegistrar", "Registration error " + e.getMessage());
				}
				updateUIIntent.putExtra("Status", 4);
				context.sendBroadcast(updateUIIntent);
			}
		}
		return false;
	}
}
