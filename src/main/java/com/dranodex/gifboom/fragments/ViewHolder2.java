package com.dranodex.gifboom.fragments;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the title and background views of a regular row so getView skips findViewById when a view
 * is reused.
 */
public class ViewHolder2 {
	
	public TextView titleView;
	public LinearLayout inputLayout;
	
	final SettingsAdapter adapter;
	
	public ViewHolder2(SettingsAdapter adapter) {
		this.adapter = adapter;
	}

}
