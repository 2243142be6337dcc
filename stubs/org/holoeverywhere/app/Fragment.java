// Stands in for HoloEverywhere's Fragment (library not served): the subset the app calls.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import org.holoeverywhere.LayoutInflater;

/**
 * An ActionBarSherlock fragment that builds its views with HoloEverywhere's layout inflater.
 */
public class Fragment extends SherlockFragment {

	public Activity getSupportActivity() {
		return (Activity) getActivity();
	}

	public FragmentManager getSupportFragmentManager() {
		return getActivity().getSupportFragmentManager();
	}

	public Object getSystemService(String name) {
		return getActivity().getSystemService(name);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater instanceof LayoutInflater ? (LayoutInflater) inflater
				: LayoutInflater.from(getActivity()), container, savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
