/*
 * Scans the gallery directory on a background thread and shows the result in LocalGalleryFragment.
 * onPreExecute shows only the loading view. doInBackground builds a LocalGalleryItem for each
 * valid item directory. onPostExecute hides the loading view, shows either the grid or the empty
 * view and hands the list to the adapter. The raw AsyncTask type is why the page array and the
 * result are cast.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.dranodex.gifboom.model.LocalGalleryItem;
import com.dranodex.gifboom.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class LocalGalleryLoader extends AsyncTask {
				
	final LocalGalleryFragment fragment;

	LocalGalleryLoader(LocalGalleryFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	protected List<LocalGalleryItem> scanGalleryFiles(Integer... page) {
		// scan items
		List<LocalGalleryItem> scannedItems = new ArrayList<LocalGalleryItem>();
							
		File galleryPath = StorageUtils.getGalleryDir();
		
		// listFiles returns null if the directory is missing or unreadable, and the scan then
		// yields an empty list.
		File[] galleryFiles = galleryPath.listFiles();
		if(galleryFiles != null) {
			for(int i=0;i<galleryFiles.length;i++) {
				File item = galleryFiles[i];
			
				// item directories have 32-character names
				if(item.isDirectory() && item.getName().length() == 32) {
					String itemId = item.getName();
					
					File[] itemFiles = item.listFiles();
					
					// remove empty item directories
					if(itemFiles.length == 0) {
						// Deletes empty item directories as a side effect of scanning.
						item.delete();
						continue;
					}
					
					String gifImage = null;
					String gifVideo = null;
					String title = null;
					String jpgImage = null;


					// If several files share an extension, the last one in listFiles order wins.
					for(File f : itemFiles) {
						String fname = f.getName();
						if(fname.endsWith(".jpg")) {
							jpgImage = f.getAbsolutePath();
						} else if(fname.endsWith(".gif")) {
							gifImage = f.getAbsolutePath();
							// The title is the gif name with ".gif" removed, e.g. "party.gif"
							// gives "party"; replace removes every occurrence.
							title = f.getName().replace(".gif", "");
						} else if(fname.endsWith(".mp4")) {
							gifVideo = f.getAbsolutePath();
						}
					}
					
					// An item needs both a jpg and a gif; the mp4 path may stay null. The title is
					// set whenever the gif is.
					if(jpgImage != null && gifImage != null && title != null) {
						LocalGalleryItem localGalleryItem = new LocalGalleryItem();
						localGalleryItem.gifPath = gifImage;
						localGalleryItem.jpgPath = jpgImage;
						localGalleryItem.mp4Path = gifVideo;
						localGalleryItem.title = title;
						localGalleryItem.dirName = itemId;

						// Inserting at index 0 shows the items in the reverse of the listFiles
						// order.
						scannedItems.add(0, localGalleryItem);
					}
				}
			}	
		} 
		
		return scannedItems;
	}

	protected void showResults(List<LocalGalleryItem> results) {
		fragment.loadingView.setVisibility(View.GONE);
		
		// A null or empty result shows the empty view in place of the grid.
		if(results == null || results.size() == 0) {
			// show empty view...				
			fragment.emptyView.setVisibility(View.VISIBLE);
			fragment.gridView.setVisibility(View.GONE);
		}
		else {
			// set gone
			fragment.emptyView.setVisibility(View.GONE);
			
			fragment.gridView.setVisibility(View.VISIBLE);
		}
		
		// Passes the list even when it is empty, so the adapter drops the items from the last
		// scan.
		fragment.adapter.setItems(results);
		fragment.adapter.notifyDataSetChanged();
	}
	
	@Override
	protected Object doInBackground(Object... page) {
		return scanGalleryFiles((Integer[])page);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showResults((List<LocalGalleryItem>)result);
	}
	
	@Override
	protected void onPreExecute() {
		// hide grid and empty view, show loading view
		fragment.gridView.setVisibility(View.GONE);
		fragment.emptyView.setVisibility(View.GONE);
		
		fragment.loadingView.setVisibility(View.VISIBLE);
	}
}
