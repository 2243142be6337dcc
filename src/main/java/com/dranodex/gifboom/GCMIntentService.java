/*
 * Receives push callbacks from the GCM client library and turns them into app actions. An incoming
 * message may carry an item id, a user id, or a message id with a thread key. Each kind present is
 * handled on its own, so one push can raise two notifications and also start a GcmMessageTask.
 * Registration callbacks hand the device id to DeviceRegistrar or remove it from the server.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.dranodex.gifboom.util.Utils;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * The same sender id string is passed to GCMRegistrar.register in GifBoomActivity.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "GCM Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMIntentService", "Received message");
		Bundle extras = intent.getExtras();

		if (extras != null) {
			String action = (String) extras.get("action");
			String message = (String) extras.get("message");
			// A missing message or title becomes an empty string, so the notification calls below
			// never get null text.
			if (message == null) {
				message = "";
			}
			String title = (String) extras.get("title");
			if (title == null) {
				title = "";
			}
			String itemId = (String) extras.get("item_id");
			if (itemId != null) {
				// Tapping the notification sends a view intent for the item URI, with the id also
				// put as an extra; NEW_TASK is set because the intent is started from outside an
				// activity.
				Intent notifIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://items/" + itemId));
				notifIntent.setAction(Intent.ACTION_VIEW);
				notifIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notifIntent.putExtra("com.dranodex.gifboom.itemid", itemId);
				Utils.showNotification(context, message, title, notifIntent);
			}

			String userId = (String) extras.get("user_id");
			if (userId != null) {
				Intent notifIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("phoenix://users/" + userId));
				notifIntent.setAction(Intent.ACTION_VIEW);
				notifIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notifIntent.putExtra("com.dranodex.gifboom.userid", userId);
				Utils.showNotification(context, message, title, notifIntent);
			}

			String msgId = (String) extras.get("msg_id");
			String threadId = (String) extras.get("collapse_key");
			// Both the message id and collapse_key must be present, and then the whole extras
			// bundle goes to GcmMessageTask. From Honeycomb on, execute() runs tasks one at a
			// time, so the thread pool executor is named explicitly to let them run in parallel.
			if (msgId != null && threadId != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new GcmMessageTask(this).execute(extras);
				} else {
					new GcmMessageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extras);
				}
			}
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i("GCMIntentService", "Device registered: regId = " + regId);
		DeviceRegistrar.register(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i("GCMIntentService", "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			DeviceRegistrar.unregister(context);
		} else {
			// This callback results from the unregister call made
			// when the registration to the server failed.
			Log.i("GCMIntentService", "Ignoring unregister callback");
		}
	}
}
