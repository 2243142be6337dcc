/*
 * Settles one device id per install through static state. initialize returns the stored id if
 * there is one. Otherwise it builds an instance that binds the discovered services one at a time.
 * Each onServiceConnected tallies a reply, unbinds and calls askNext, until the list is empty and
 * a result is stored. Bindings are asynchronous, so isAvailable may stay false and getId null for
 * some time after initialize returns.
 */
package com.dranodex.gifboom.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * OpenUDID-style device id, shared by the apps that offer the org.OpenUDID.GETUDID service. The
 * id is kept in SharedPreferences. On the first run every such service is asked for its id, the
 * id given most often wins, and with no answer a new one is made from ANDROID_ID or at random.
 */
public class DeviceIds implements ServiceConnection {

	/**
	 * Set only by initialize and askNext; null until an id is settled.
	 */
	private static String id;
	private static boolean available;

	/** Ids the other apps gave, with how many gave each; ValueComparator ranks them. */
	final Map<String, Integer> counts = new HashMap<String, Integer>();

	private final Context context;
	private final SharedPreferences prefs;
	private final List<ResolveInfo> services;
	/**
	 * Random per instance; it is sent with each request and must come back first in the reply.
	 */
	private final int nonce = new SecureRandom().nextInt();

	private DeviceIds(Context context, SharedPreferences prefs) {
		this.context = context;
		this.prefs = prefs;
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(new Intent("org.OpenUDID.GETUDID"), 0);
		// Copied into a mutable list so askNext can consume it; a null result counts as no
		// services.
		services = found == null ? new ArrayList<ResolveInfo>() : new ArrayList<ResolveInfo>(found);
	}

	public static void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		id = prefs.getString("openudid", null);
		if (id != null) {
			available = true;
		} else {
			// With no services at all, askNext settles the id before initialize returns.
			new DeviceIds(context, prefs).askNext();
		}
	}

	public static boolean isAvailable() {
		return available;
	}

	public static String getId() {
		return id;
	}

	/**
	 * Binds the next service, or settles the id once none is left.
	 */
	private void askNext() {
		while (!services.isEmpty()) {
			ServiceInfo info = services.remove(0).serviceInfo;
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
			// If the bind is refused, the loop tries the next service at once. If it succeeds, the
			// chain resumes in onServiceConnected.
			if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				return;
			}
		}
		String chosen;
		if (!counts.isEmpty()) {
			TreeMap<String, Integer> ranked = new TreeMap<String, Integer>(new ValueComparator(this));
			ranked.putAll(counts);
			// The TreeMap sorts ids with ValueComparator, and its first key is taken as the
			// winner.
			chosen = ranked.firstKey();
		} else {
			chosen = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The emulator and some devices share one well-known ANDROID_ID.
			if (chosen == null || chosen.equals("9774d56d682e549c") || chosen.length() < 15) {
				// Long.toHexString drops leading zeros, so the random id has at most 16 hex
				// digits.
				chosen = Long.toHexString(new SecureRandom().nextLong());
			}
		}
		// commit writes synchronously, before the id is published in the static fields.
		prefs.edit().putString("openudid", chosen).commit();
		id = chosen;
		available = true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInt(nonce);
			// Code FIRST_CALL_TRANSACTION with flags 0 is a blocking call; the reply must hold the
			// nonce int and then the id string.
			service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			// A reply that does not echo the nonce comes from something else.
			if (reply.readInt() == nonce) {
				String udid = reply.readString();
				if (udid != null) {
					Integer count = counts.get(udid);
					// Repeated ids add up: two services both answering the same id give it a count
					// of 2.
					counts.put(udid, count == null ? 1 : count + 1);
				}
			}
		} catch (Exception e) {
			Log.w("DeviceIds", "OpenUDID service failed", e);
		} finally {
			data.recycle();
			reply.recycle();
		}
		// Unbinding before asking the next service keeps at most one binding open at a time.
		context.unbindService(this);
		askNext();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
