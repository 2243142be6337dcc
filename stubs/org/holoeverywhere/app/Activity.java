// Stands in for HoloEverywhere's Activity (library not served): the subset the app calls.
package org.holoeverywhere.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.holoeverywhere.LayoutInflater;

/**
 * An ActionBarSherlock fragment activity whose layout inflater is HoloEverywhere's.
 */
public class Activity extends SherlockFragmentActivity {
	private LayoutInflater inflater;

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}
}
