/*
 * Holds one settings row: a title plus the section and action numbers that the click handler
 * dispatches on, or a header marked by isSection. Each constructor sets only its own fields, so
 * the rest keep Java defaults, false and 0.
 */
package com.dranodex.gifboom.fragments;

class SettingsItem {

	public String title;
	public int section;
	public boolean isSection;
	public boolean roundedTop;
	public boolean roundedBottom;
	public int action;
	
	final SettingsFragment fragment;
	
	public SettingsItem(SettingsFragment fragment, String title, int section, int action) {
		this.fragment = fragment;
		
		this.title = title;
		this.section = section;
		this.action = action;
	}

	public SettingsItem(SettingsFragment fragment, String title, int section, int action, boolean roundedTop, boolean roundedBottom) {
		this.fragment = fragment;
		
		this.title = title;
		this.roundedTop = roundedTop;
		this.roundedBottom = roundedBottom;

		this.section = section;
		this.action = action;
	}
	
	public SettingsItem(SettingsFragment fragment, String title, int section, boolean isSection) {
		this.fragment = fragment;
		
		this.title = title;
		this.section = section;
		this.isSection = isSection;
	}

}
