/*
 * Intercepts every sendBroadcast on the context and sends a parcelled copy of the intent in place
 * of the original. Later changes the sender makes to its extras therefore never reach a broadcast
 * already sent.
 */
package com.dranodex.gifboom.shadows;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * On a device a broadcast's extras are parcelled when it is sent, so each receiver sees the values
 * of that moment; Robolectric hands receivers the sender's own objects, which may have changed by
 * the time the main looper runs them. Tests that follow a sender changing an extra between
 * broadcasts (the upload service's item) take this shadow through @Config(shadows = ...).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ParcelledBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			// Writing and reading back the whole intent gives the extras their own copies, built
			// from the parcelled bytes.
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent sent = Intent.CREATOR.createFromParcel(parcel);
			// Without the app's class loader, the receivers could not unparcel app classes such as
			// Item from the extras.
			sent.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
			super.sendBroadcast(sent);
		} finally {
			// Recycled even if writing or reading the parcel throws.
			parcel.recycle();
		}
	}
}
