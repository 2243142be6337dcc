/*
 * Single-select picker for an album's videos. VideoThumbnailLoadTask fills videoPaths alongside
 * the grid's thumbnails, and selecting a cell records the matching video path. Pressing next opens
 * VideoSlicerActivity with that path instead of the parent's GL preview.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dranodex.gifboom.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumVideoPickerActivity extends PhotosPickerActivity {

	int albumId;
	/**
	 * Kept parallel to thumbnailPaths, so the thumbnail at grid position n belongs to entry n
	 * here.
	 */
	protected List<String> videoPaths;
	/** The grid's photoPaths list, which VideoThumbnailLoadTask fills in step with videoPaths. */
	List<String> thumbnailPaths;
	protected String selectedVideoPath;

	public void loadVideos() {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			new VideoThumbnailLoadTask(this).execute();
		else
			new VideoThumbnailLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void openPreview() {
		// Without a selection nothing is started; the base next button also checks the adapter's
		// count before calling this.
		if (selectedVideoPath != null) {
			Intent intent = new Intent(this, VideoSlicerActivity.class);
			intent.putExtra("com.dranodex.gifboom.url", selectedVideoPath);
			startActivity(intent);
		}
	}

	@Override
	protected void onItemSelected(int position) {
		// Skips a position that has no matching video entry, which would otherwise throw an index
		// error.
		if (position < videoPaths.size()) {
			selectedVideoPath = videoPaths.get(position);
			// The counter is set directly to 1 or 0 because only one video can be chosen.
			counterTextView.setText("1");
		}
	}

	@Override
	protected void onItemDeselected(int position) {
		selectedVideoPath = null;
		counterTextView.setText("0");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumId = IntentUtils.getIntOrExtra("com.dranodex.gifboom.albumid", getIntent(), savedInstanceState, 0);
		videoPaths = new ArrayList<String>();
		thumbnailPaths = photoPaths;
		multiSelect = false;
		setTitleRes(R.string.select_video);
		selectTextView.setText(R.string.select_a_video);
		doubleTapTextView.setVisibility(View.GONE);
		loadVideos();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("com.dranodex.gifboom.albumid", albumId);
		super.onSaveInstanceState(outState);
	}
	
}
