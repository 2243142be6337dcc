// Stands in for HoloEverywhere's Toast (library not served): the platform toast under the library's name.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}
}
