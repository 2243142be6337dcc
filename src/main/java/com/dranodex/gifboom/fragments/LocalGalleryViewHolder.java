/*
 * Pairs a gallery cell's thumbnail view with the LocalGalleryAdapter that created it.
 */
package com.dranodex.gifboom.fragments;

import android.widget.ImageView;

/**
 * Per-cell view cache stored in the convertView tag.
 */
class LocalGalleryViewHolder {
	
	final LocalGalleryAdapter adapter;
	
	ImageView thumbnail;

	LocalGalleryViewHolder(LocalGalleryAdapter adapter) {
		super();
		this.adapter = adapter;
	}

}
