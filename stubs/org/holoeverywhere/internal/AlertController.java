// Stands in for HoloEverywhere's internal AlertController (library not served): only its RecycleListView.
package org.holoeverywhere.internal;

import android.content.Context;
import android.util.AttributeSet;

import org.holoeverywhere.widget.ListView;

public class AlertController {

	/** The list view of list dialogs. */
	public static class RecycleListView extends ListView {

		public RecycleListView(Context context) {
			super(context);
		}

		public RecycleListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
	}
}
