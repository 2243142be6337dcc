/*
 * Per-cell cache of the thumbnail and both mask views, kept as the view's tag for reuse.
 */
package com.dranodex.gifboom;

import android.widget.ImageView;

class PhotoViewHolder {
	ImageView thumbnail, unselectedMask, selectedMask;
	final PhotoGridAdapter adapter;
	PhotoViewHolder(PhotoGridAdapter gridAdapter) {
		adapter = gridAdapter;
	}
}
