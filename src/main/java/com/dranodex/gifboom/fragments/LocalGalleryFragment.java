/*
 * Shows the app's saved items as a three-column grid. The adapter is created and a
 * LocalGalleryLoader started only on the first onCreateView, so a recreated view reuses the list
 * already loaded. The loader writes directly to loadingView, emptyView, gridView and adapter, so
 * onCreateView must set these before a load starts. When the item screen (request 1) returns
 * AppConfig.fifthRequestCode after a delete, a rescan runs.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.util.AppConfig;

import org.holoeverywhere.widget.TextView;

public class LocalGalleryFragment extends Fragment {

	View emptyView;
	protected View loadingView;
	
	private TextView emptyTitleView;
	
	GridView gridView;
	
	LocalGalleryAdapter adapter;
	
	DisplayImageOptions displayOptions;
	
	/**
	 * On Honeycomb and later the scan runs on the thread pool, not on the serial default executor.
	 */
	private void loadGalleryItems() {
		// run loader
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			(new LocalGalleryLoader(this)).execute(new Integer[]{1});
		} 
		else {
			(new LocalGalleryLoader(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
		}
	}			
	
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // Only a delete on the item screen sets this result; other returns leave the grid
		 // unchanged.
		 if (requestCode == 1 && resultCode == AppConfig.fifthRequestCode) {
			 loadGalleryItems();
		 }
	}
	 
	 @Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	
		// prepare display options
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.photo_default_bg)
	    .showImageForEmptyUri(R.drawable.photo_default_bg)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	    .build();
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_popular, container, false);
		
		// setup the grid view...
		gridView = (GridView) view.findViewById(R.id.photos_gridview);
		
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		
		gridView.setNumColumns(3);
		
		// set empty view
		emptyView = (ViewGroup)view.findViewById(R.id.no_items_view);
		
		emptyTitleView = (TextView) view.findViewById(R.id.no_items_titleView);
		emptyTitleView.setText(R.string.no_items_in_gallery);

		// The shared empty layout's detail text is hidden, so only the gallery's empty title
		// shows.
		view.findViewById(R.id.no_itemes_detailView).setVisibility(View.GONE);
		
		loadingView = view.findViewById(R.id.photos_gridview_loading);
		
		// setup adapter
		if(adapter == null) {
			// Loads only when the adapter is new; on later view recreations the existing adapter
			// and its items are attached again.
			adapter = new LocalGalleryAdapter(this, getActivity());
			
			loadGalleryItems();
		}
		gridView.setAdapter(adapter);
		
		return view;
	}
}
