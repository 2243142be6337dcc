/*
 * Supplies cells for the local gallery grid. Each cell shows an item's jpg thumbnail through
 * Universal Image Loader with the fragment's display options. Tapping a cell opens
 * GalleryItemActivity for that item with request code 1. LocalGalleryLoader supplies the list
 * through setItems and then calls notifyDataSetChanged; until then the count is 0.
 */
package com.dranodex.gifboom.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dranodex.gifboom.GalleryItemActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.LocalGalleryItem;
import com.dranodex.gifboom.util.Utils;

import java.util.List;

class LocalGalleryAdapter extends BaseAdapter {
	
	private List<LocalGalleryItem> items;
	private Context context;
	
	final LocalGalleryFragment fragment;
	
	public LocalGalleryAdapter(LocalGalleryFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		
		this.context = context;
	}

	public void setItems(List<LocalGalleryItem> results) {
		this.items = results;
	}
	
	@Override
	public int getCount() {
		// The list is null until the first scan finishes, so the grid shows no cells.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id refers to whatever item sits at that index
		// after a rescan.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LocalGalleryViewHolder holder = null;
		
		// A recycled cell keeps its holder in the view tag, so the layout is inflated only for new
		// cells.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_photo_item, parent, false);
			
			holder = new LocalGalleryViewHolder(this);

			holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview_photo_item);
			
			holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
			
			convertView.setTag(holder);
		}
		else {
			holder = (LocalGalleryViewHolder) convertView.getTag();
		}

		ImageView thumbnail = holder.thumbnail;
		
		LocalGalleryItem item = (LocalGalleryItem)getItem(position);
		// The listener is set again on every bind so that a recycled cell opens its current
		// position, not the one it first showed.
		thumbnail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.logFlurryEvent("Gallery_ItemClicked");
				
				// Looked up at click time through the fragment's adapter, so after a rescan the
				// click uses the current list.
				LocalGalleryItem item = (LocalGalleryItem)fragment.adapter.getItem(position);
				
				// start gallery activity
				Intent galleryItemIntent = new Intent(fragment.getActivity(), GalleryItemActivity.class);

				galleryItemIntent.putExtra("com.dranodex.gifboom.gallery_item", item);

				// Started from the fragment so that its onActivityResult receives the delete
				// result for request 1.
				fragment.startActivityForResult(galleryItemIntent, 1);
			}
		});
		
		// load thumbnail image
		ImageLoader.getInstance().displayImage("file://"+item.jpgPath, thumbnail, fragment.displayOptions, new SimpleImageLoadingListener() {
			// The loading callbacks do nothing; the stub and empty-URI images come from
			// displayOptions.
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			}
		});
		
		return convertView;
	}
}
