/*
 * A dialog fragment whose constructor copies a fixed table of opaque ARGB values into colors.
 * onCreateView builds an auto-fit GridView backed by ColorSwatchAdapter, which reads colors from
 * this fragment. A tap on a swatch dismisses the dialog and passes that color to the listener
 * given through setListener.
 */
package com.dranodex.gifboom.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;

/**
 * Dialog showing a grid of color swatches. A tap dismisses the dialog and reports the color.
 */
public class ColorPalette extends DialogFragment {

	/**
	 * Copied into colors at construction; the order here is the grid order.
	 */
	private static final int[] PALETTE = {
		0xFF000000, 0xFF404040, 0xFF808080, 0xFFC0C0C0, 0xFFFFFFFF,
		0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF80FF00, 0xFF00FF00,
		0xFF00FFFF, 0xFF0080FF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF,
		0xFF800000, 0xFF804000, 0xFF808000, 0xFF408000, 0xFF008000,
		0xFF008080, 0xFF004080, 0xFF000080, 0xFF400080, 0xFF800080 };

	/**
	 * Swatch colors in display order, read by ColorSwatchAdapter.
	 */
	List<Integer> colors = new ArrayList<Integer>();

	ColorPickListener listener;

	public ColorPalette() {
		// Called in the constructor, before any dialog exists, so the dialog is built without a
		// title bar.
		setStyle(STYLE_NO_TITLE, 0);
		for (int color : PALETTE) {
			colors.add(color);
		}
	}

	public static ColorPalette newInstance(Activity activity) {
		return new ColorPalette();
	}

	/**
	 * The listener may stay null, in which case a pick only dismisses the dialog.
	 */
	public void setListener(ColorPickListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ColorSwatchAdapter adapter = new ColorSwatchAdapter(this, getActivity());
		GridView grid = new GridView(getActivity());
		// The adapter supplies the swatch width. AUTO_FIT picks the column count from the dialog
		// width, and STRETCH_SPACING spreads leftover space between columns instead of widening
		// the swatches.
		grid.setColumnWidth(adapter.columnWidth);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setStretchMode(GridView.STRETCH_SPACING);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The dialog is dismissed before the callback runs.
				dismiss();
				// The swatch's view id is its index in colors (ColorSwatchAdapter.getView).
				if (listener != null)
					listener.onColorPicked(colors.get(view.getId()));
			}
		});
		return grid;
	}
}
