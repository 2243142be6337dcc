/*
 * Image loading callback passed for each grid thumbnail; its completion handler is empty and the
 * adapter reference is only stored.
 */
package com.dranodex.gifboom;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

class PhotoLoadingListener extends SimpleImageLoadingListener {
	final PhotoGridAdapter adapter; 

	PhotoLoadingListener(PhotoGridAdapter adapter) { this.adapter = adapter; }; 
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}
}
