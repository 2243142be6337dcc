// Stands in for the GCM client library's GCMBaseIntentService (not served).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the intents of the push service: registration results and messages, passed to the
 * callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {
	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	/** Starts the app's service with an intent from the push service. */
	static void runIntentInService(Context context, Intent intent, String className) {
		// No wake lock is taken here, unlike the GCM library, which holds one until the service
		// has handled the intent.
		intent.setClassName(context, className);
		context.startService(intent);
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else {
				// Every error goes straight to onError without calling onRecoverableError, unlike
				// the library, which retries SERVICE_NOT_AVAILABLE with backoff.
				onError(context, intent.getStringExtra("error"));
			}
		} else if (GCMRegistrar.INTENT_MESSAGE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "Unknown intent: " + action);
		}
	}
}
