// Stands in for an outside flag store with obfuscated names (not served): keeps its three flags in
// SharedPreferences under the names of their setters.
package com.b.a;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
	private final SharedPreferences prefs;

	public a_2(Context context) {
		prefs = context.getSharedPreferences("com.b.a", Context.MODE_PRIVATE);
	}

	public void a(boolean flag) {
		prefs.edit().putBoolean("a", flag).commit();
	}

	public void b(boolean flag) {
		prefs.edit().putBoolean("b", flag).commit();
	}

	public void c(boolean flag) {
		prefs.edit().putBoolean("c", flag).commit();
	}
}
