/*
 * Interprets taps on one grid cell: a double tap selects every photo, and a single tap either
 * replaces the whole selection with this photo or, in multi-select mode, toggles it. The listener
 * is built on each bind with that cell's position, path and mask views, so it can update the
 * cell's masks directly instead of redrawing the grid.
 */
package com.dranodex.gifboom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

class PhotoGestureListener extends GestureDetector.SimpleOnGestureListener {
	final PhotoGridAdapter adapter;
	
	private final int position;
    private final String path;
    private final View itemView;
	private final ImageView thumbnailMask;
	private final ImageView selectedMask; 
    
    PhotoGestureListener(PhotoGridAdapter adapter, int position, String path, View view, ImageView thumbnailMask, ImageView selectedMask) {
		this.adapter = adapter;
		
		this.position = position;
		this.path = path;
		this.itemView = view;
		this.thumbnailMask = thumbnailMask;
		this.selectedMask = selectedMask;
	}

	@Override 
    public boolean onDoubleTap(MotionEvent e) {
		adapter.selectAll();
		return true;
	}
	
    @Override 
    public boolean onSingleTapUp(MotionEvent e) {
    	// Single-select: clearSelection reports deselection for every index, then this photo alone
    	// is added and the grid is redrawn so all masks update.
    	if(! adapter.activity.multiSelect){
    		adapter.clearSelection();
    		String path = adapter.activity.photoPaths.get(position);
	    	adapter.activity.selectedPaths.add(path);
	    	adapter.activity.onItemSelected(position);
	    	adapter.notifyDataSetChanged();
    	}
    	else {
	    	boolean isSelected =  adapter.activity.isSelected(path);
    		// At most 60 photos: with 60 selected, tapping a selected photo drops the count to 59,
    		// but tapping an unselected one only shows the limit message.
    		if ((!isSelected) && (adapter.getSelectedCount() >= 60)) {
    			Toast.makeText(adapter.activity, 
    					String.format(adapter.activity.getResources().getString(R.string.cannot_select_more_than_max), 60),
    					Toast.LENGTH_SHORT).show();
    		}
    		else {
    			adapter.toggleSelection(position);
    			isSelected = !isSelected;
        		itemView.setSelected(isSelected);
        		if(isSelected) {
        	    	thumbnailMask.setVisibility(View.GONE);
        	    	selectedMask.setVisibility(View.VISIBLE);
        	    }
        		else {
        	    	thumbnailMask.setVisibility(View.VISIBLE);
        	    	selectedMask.setVisibility(View.GONE);
        	    }
        		adapter.activity.updateCounter();
    		}
    	}
        
        return true;
    }
}
