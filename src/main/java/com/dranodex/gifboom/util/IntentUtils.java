/*
 * Static helpers for activities that restore a value from a saved-state Bundle when one exists,
 * else from the launching Intent's extras, plus helpers that build and show a simple titled alert
 * dialog. The getters prefer saved state so a recreated activity keeps what it had.
 */
package com.dranodex.gifboom.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public final class IntentUtils {
	public static int getIntOrExtra(String name, Intent intent,
			Bundle savedState, int defValue) {
		// With a saved state present, the value comes from it alone. A missing key there yields
		// the Bundle's own default of 0, not defValue, and the intent is not consulted.
		return savedState != null ? savedState.getInt(name) : intent
				.getIntExtra(name, defValue);
	}

	public static String getStringOrExtra(String name, Intent intent,
			Bundle savedState) {
		String res = null;
		// Unlike the int variant, a null from saved state falls back to the intent extra, so
		// either source may supply the string.
		if (savedState != null)
			res = savedState.getString(name);
		if (res == null)
			res = intent.getStringExtra(name);
		return res;
	}

	/**
	 * Both two-argument overloads default to showing an OK button.
	 */
	public static void showDialog(Context context, int title, CharSequence msg) {
		showDialog(context, title, msg, true);
	}

	public static void showDialog(Context context, int title, int msg) {
		showDialog(context, title, msg, true);
	}

	/**
	 * The context must be an Activity, since it is cast to one before showing; any other Context
	 * type throws ClassCastException.
	 */
	public static void showDialog(Context context, int title, int msg,
			boolean showOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(msg);
		// The neutral OK button has no listener, so tapping it only dismisses the dialog.
		if (showOk)
			builder.setNeutralButton(android.R.string.ok, null);
		// The dialog is built first but shown only for a non-null context whose activity is not
		// finishing; otherwise it is dropped silently.
		if (context != null) {
			if (!((Activity) context).isFinishing()) {
				builder.create().show();
			}
		}
	}

	public static void showDialog(Context context, int title,
			CharSequence message, boolean showOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message);
		if (showOk)
			builder.setNeutralButton(android.R.string.ok, null);
		if (context != null) {
			if (!((Activity) context).isFinishing()) {
				builder.create().show();
			}
		}
	}

	public static Parcelable getParcelableOrExtra(String name, Intent intent,
			Bundle savedState) {
		Parcelable p = null;
		// Same fallback rule as the string getter: a saved value wins, and a null there falls
		// through to the intent.
		if (savedState != null)
			p = savedState.getParcelable(name);
		if (p == null)
			p = intent.getParcelableExtra(name);
		return p;
	}

	public static ArrayList<String> getStringListOrExtra(String name,
			Intent intent, Bundle savedState) {
		ArrayList<String> res = null;
		if (savedState != null)
			res = savedState.getStringArrayList(name);
		if (res == null)
			res = intent.getStringArrayListExtra(name);
		return res;
	}
}
