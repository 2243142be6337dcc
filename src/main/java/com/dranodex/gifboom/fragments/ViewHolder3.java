package com.dranodex.gifboom.fragments;

import android.widget.ImageView;

/**
 * Per-cell view cache stored in the convertView tag.
 */
class ViewHolder3 {
	
	final LocalGalleryAdapter adapter;
	
	ImageView thumbnail;

	ViewHolder3(LocalGalleryAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
