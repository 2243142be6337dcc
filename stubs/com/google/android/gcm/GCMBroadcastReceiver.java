// Stands in for the GCM client library's GCMBroadcastReceiver (not served).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's broadcasts and passes them to the app's service,
 * {@code <package>.GCMIntentService}.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, serviceClassName(context));
	}

	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
