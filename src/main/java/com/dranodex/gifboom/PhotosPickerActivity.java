/*
 * Base grid picker for local photos, reused by the album, GIF and video pickers. onCreate sets up
 * a fullscreen portrait window, image-loading options and the grid. It then restores photoPaths
 * and selectedPaths from extras or saved state and wires the back and next buttons. Subclasses
 * replace openPreview and the selection hooks, and they load their own content after
 * super.onCreate. By default next opens GifPreviewGLActivity with the selected paths, and
 * onSaveInstanceState writes both lists under the same keys that onCreate reads.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.gl.GifPreviewGLActivity;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.widget.GbTitleTextView;

import java.util.ArrayList;

public class PhotosPickerActivity extends BaseActivity {

	protected GridView gridView;
	protected View loadingView;
	protected PhotoGridAdapter adapter;
	protected ImageLoader imageLoader;
	protected ImageButton nextButton;
	protected DisplayImageOptions displayOptions;
	protected TextView counterTextView;
	protected TextView selectTextView;
	protected TextView doubleTapTextView;
	protected GbTitleTextView titleView;
	protected ArrayList<String> photoPaths;
	protected ArrayList<String> selectedPaths;
	protected boolean multiSelect;
	
	/**
	 * The count comes from the adapter, not from selectedPaths, so the counter and the next-button
	 * check follow the adapter's own selection.
	 */
	private int getSelectedCount() {
		return adapter.getSelectedCount(); 
	}
	
	/**
	 * Linear scan using equals; a null path or an empty list gives false.
	 */
	boolean isSelected(String filePath) {
		boolean selected = false;
		for (int i = 0; i < selectedPaths.size(); i++) {
			if (selectedPaths.get(i).equals(filePath)) {
				selected = true; break;
			}
		}
		return selected;
	}
	
	/**
	 * Uses request code 200, but the result only triggers the slide-back animation in
	 * onActivityResult.
	 */
	protected void openPreview() {
		Intent intent = new Intent(this, GifPreviewGLActivity.class);
		intent.putExtra("com.dranodex.gifboom.photo_paths", selectedPaths);
		startActivityForResult(intent, 200);
	}

	/**
	 * Hook for subclasses that is empty here; PhotoAlbumVideoPickerActivity overrides it to
	 * remember the chosen video.
	 */
	protected void onItemSelected(int position) {

	}

	
	/**
	 * In multi-select mode the prompt is select_max_photos with 60 filled in, so a pattern such as
	 * "up to %d" shows "up to 60". In single-select mode the select_a_video prompt is shown.
	 */
	protected void updateCounter() {
		counterTextView.setText(Integer.valueOf(getSelectedCount()).toString());
		if (multiSelect) {
			selectTextView.setText(String.format(getResources().getString(R.string.select_max_photos), 60));
		} else {
			selectTextView.setText(R.string.select_a_video);
		}
	}
	
	protected void onItemDeselected(int position) {

	}

	protected void setTitleRes(int titleRes) {
		titleView.setText(titleRes);
	}

	

	/**
	 * Ignores the request and result codes and only sets the slide transition for returning to the
	 * grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the feature request and the fullscreen flag come before setContentView, as Android
		// requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photos_grid);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		imageLoader = ImageLoader.getInstance();
		// Grid thumbnails show the default background while loading or when the URI is empty. They
		// are cached in memory and on disk and drawn with corners rounded by 5.
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.photo_default_bg)
		.showImageForEmptyUri(R.drawable.photo_default_bg)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
		gridView = (GridView) findViewById(R.id.photos_gridview);
		loadingView = findViewById(R.id.loading_progressBar);
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		// A null result becomes an empty list, so later code never has to check for null.
		photoPaths = IntentUtils.getStringListOrExtra(
				"com.dranodex.gifboom.photo_paths", getIntent(), savedInstanceState);
		if (photoPaths == null) photoPaths = new ArrayList<String>();
		selectedPaths = IntentUtils.getStringListOrExtra(
				"com.dranodex.gifboom.selected_photo_paths", getIntent(), savedInstanceState);
		if (selectedPaths == null) selectedPaths = new ArrayList<String>();
		adapter = new PhotoGridAdapter(this, this);
		gridView.setAdapter(adapter);
		nextButton = (ImageButton) findViewById(R.id.camera_topbar_rightbutton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the user gets a toast and no preview is opened.
				if (getSelectedCount() == 0) {
					Toast.makeText(PhotosPickerActivity.this, R.string.no_photos_selected, Toast.LENGTH_SHORT).show();
					return;
				}
				openPreview();
			}
		});
		ImageButton backButton = (ImageButton) findViewById(R.id.camera_topbar_leftbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		counterTextView = (TextView) findViewById(R.id.photo_counter_textView);
		doubleTapTextView = (TextView) findViewById(R.id.doubletap_textView);
		selectTextView = (TextView) findViewById(R.id.select_textView);
		// Default for the base picker; single-select subclasses set it to false after this method
		// returns.
		multiSelect = true;
		titleView = (GbTitleTextView) findViewById(R.id.camera_topbar_textView);
		setTitleRes(R.string.select_photos);
		// Runs last so that counterTextView and selectTextView, found just above, are non-null.
		updateCounter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving both lists lets a recreated activity restore the grid and the selection through
		// getStringListOrExtra.
		outState.putStringArrayList("com.dranodex.gifboom.photo_paths", photoPaths);
		outState.putStringArrayList("com.dranodex.gifboom.selected_photo_paths", selectedPaths);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
