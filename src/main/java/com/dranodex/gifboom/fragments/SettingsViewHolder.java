/*
 * Holds the title view and the inputLayout of a settings row, along with the SettingsAdapter that
 * builds the rows.
 */
package com.dranodex.gifboom.fragments;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the title and background views of a regular row so getView skips findViewById when a view
 * is reused.
 */
public class SettingsViewHolder {
	
	public TextView titleView;
	public LinearLayout inputLayout;
	
	final SettingsAdapter adapter;
	
	public SettingsViewHolder(SettingsAdapter adapter) {
		this.adapter = adapter;
	}

}
