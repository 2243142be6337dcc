/*
 * Supplies the TabHost with a fresh blank View for every tab; the tag is ignored.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tab content for the TabHost: an empty view, because TabManager shows each tab's fragment in its
 * own container.
 */
class TabFactory implements TabHost.TabContentFactory {

	private final Context context;

	TabFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(context);
		// A zero minimum size keeps the placeholder from taking room.
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
