/*
 * Single-select variant of the photo picker that lists the GIFs of one album. onCreate reads the
 * album id (0 if absent), adjusts the prompts set up by the parent and starts GifAlbumLoadTask.
 * Pressing next runs GifFrameExtractTask instead of the parent's GL preview.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dranodex.gifboom.util.IntentUtils;

import java.util.List;

public class PhotoAlbumGifPickerActivity extends PhotosPickerActivity {

	int albumId;
	/** The grid's photoPaths list, which GifAlbumLoadTask fills. */
	List<String> gifPaths;

	public void loadGifs() {
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			new GifAlbumLoadTask(this).execute();
		else
			new GifAlbumLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void openPreview() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new GifFrameExtractTask(this).execute();
		} else {
			new GifFrameExtractTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumId = IntentUtils.getIntOrExtra("com.dranodex.gifboom.albumid", getIntent(), savedInstanceState, 0);
		setTitleRes(R.string.select_gif);
		// These lines run after super.onCreate, which sets multiSelect to true and finds the text
		// views, so they override the parent's defaults.
		multiSelect = false;
		selectTextView.setText(R.string.select_a_gif);
		doubleTapTextView.setVisibility(View.GONE);
		// Aliases the parent's list rather than copying it, and is set before loadGifs starts the
		// task.
		gifPaths = photoPaths;
		loadGifs();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the album id so the key read in onCreate is found again after recreation.
		outState.putInt("com.dranodex.gifboom.albumid", albumId);
		super.onSaveInstanceState(outState);
	}
}
