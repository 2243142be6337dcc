/*
 * Adapter for a three-column photo grid backed by the picker activity's photoPaths list, with
 * selection kept in the activity's selectedPaths and checked through isSelected. Selection changes
 * go through this adapter, which keeps selectedPaths in step with the activity's onItemSelected
 * and onItemDeselected callbacks. getView recycles cells through a PhotoViewHolder tag, loads each
 * thumbnail with the activity's image loader, and attaches fresh touch handling that routes taps
 * to a PhotoGestureListener.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

class PhotoGridAdapter extends BaseAdapter {
    final PhotosPickerActivity activity; 
    
    /**
     * Filled once in the constructor with the default display's size; getView uses its width to
     * size cells.
     */
    private final DisplayMetrics displayMetrics = new DisplayMetrics();
    private Context context;

    PhotoGridAdapter(PhotosPickerActivity activity, Context context) {
        this.activity = activity; 
        
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.displayMetrics);
        
        this.context = context;
    }

    public int getSelectedCount(){
    	return this.activity.selectedPaths.size();
    }
 
    public void toggleSelection(int position) {
    	String path = activity.photoPaths.get(position);
    	
        if(activity.isSelected(path)) {
        	activity.selectedPaths.remove(path);
        	activity.onItemDeselected(position);
        }
        else {
        	activity.selectedPaths.add(path);
        	activity.onItemSelected(position);
        }
    }
 
    /**
     * Reports deselection for every index, selected or not, and does not redraw; callers such as
     * onSingleTapUp call notifyDataSetChanged afterwards.
     */
    public void clearSelection() {
    	activity.selectedPaths.clear();
    	for(int i=0; i<this.getCount(); i++){
    		activity.onItemDeselected(i);
    	}
    }
    
    public void selectAll() {
    	// All or nothing: with more than 60 photos nothing changes and only the limit message
    	// appears. Otherwise the list is cleared first so already selected paths are not added
    	// twice.
    	if(this.getCount()<=60){
    		activity.selectedPaths.clear();
    		for(int i=0; i<this.getCount(); i++){
        		activity.selectedPaths.add(activity.photoPaths.get(i));
        		activity.onItemSelected(i);
        	}
    		notifyDataSetChanged();
    		activity.updateCounter();
    	}
    	else {
    		Toast.makeText(activity, 
				String.format(activity.getResources().getString(R.string.cannot_select_more_than_max), 60),
				Toast.LENGTH_SHORT).show();
    	}
	}
    
    @Override
    public int getCount() {
        return activity.photoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        PhotoViewHolder holder;
        if (convertView == null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photo_item, null);
            view.setClickable(true);

            holder = new PhotoViewHolder(PhotoGridAdapter.this);
            holder.thumbnail = (ImageView) view.findViewById(R.id.photo_item_image);
            
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.unselectedMask = (ImageView) view.findViewById(R.id.photo_item_image_mask);
            holder.selectedMask = (ImageView) view.findViewById(R.id.photo_item_selected_image_mask);
            
            // Three square cells per row after reserving 40 pixels: a 720 pixel wide screen gives
            // (720 - 40) / 3 = 226 pixels, with integer division dropping the remainder.
            int width = (displayMetrics.widthPixels - 40)/3;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
            view.setLayoutParams(params);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PhotoViewHolder) view.getTag();
        }

        ImageView tile = holder.thumbnail;
        ImageView unselectedMask = holder.unselectedMask;
        ImageView selectedMask = holder.selectedMask;
        final String imagePath = activity.photoPaths.get(position);
        
        activity.imageLoader.displayImage("file://"+imagePath, tile, activity.displayOptions, new PhotoLoadingListener(PhotoGridAdapter.this));
        
        // A recycled view may show a different position, so the detector and listeners are rebuilt
        // on every bind to capture the current position, path and masks.
        final GestureDetector detector = new GestureDetector(context, new PhotoGestureListener(PhotoGridAdapter.this, position, imagePath, view, unselectedMask, selectedMask));

        view.setOnTouchListener(new PhotoTouchListener(PhotoGridAdapter.this, detector));
        view.setOnClickListener(new PhotoClickListener(PhotoGridAdapter.this));

        // Masks are always reset here because a recycled view still carries the previous photo's
        // selection state.
        if(activity.isSelected(imagePath)){
        	view.setSelected(true);
        	unselectedMask.setVisibility(View.GONE);
        	selectedMask.setVisibility(View.VISIBLE);
        }
        else {
        	view.setSelected(false);
        	unselectedMask.setVisibility(View.VISIBLE);
        	selectedMask.setVisibility(View.GONE);
        }
        
        return view;
    }
}
