/*
 * Multi-select picker for an album's photos. onCreate reads the album id and starts
 * PhotoAlbumLoadTask, and the next button runs PhotoProcessTask instead of opening the parent's
 * preview. saveResizedPhoto turns one picked photo into a 640 by 640 JPEG frame for the current
 * RecordingSession.
 */
package com.dranodex.gifboom;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dranodex.gifboom.util.BitmapUtils;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.RecordingSession;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoAlbumPhotosPickerActivity extends PhotosPickerActivity {

	int albumId;

	/**
	 * Decodes the source at up to 640 by 640 in RGB_565, resizes it to 640 by 640 and writes it at
	 * JPEG quality 90 to the session's frame path for index. The returned path is therefore the
	 * frame path, not the one passed in, and any exception is logged and yields null.
	 */
	protected String saveResizedPhoto(String filepath, int index) {
		Bitmap resizedBitmap = BitmapUtils.loadBitmap(filepath, 640,
				640, Bitmap.Config.RGB_565);
		filepath = RecordingSession.getInstance().getFramePath(index);
		try {
			Bitmap scaledBitmap = BitmapUtils.resizeBitmap(resizedBitmap, 640,
					640);
			FileOutputStream fos = new FileOutputStream(new File(filepath));
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			// Both bitmaps are recycled only after the write has succeeded.
			resizedBitmap.recycle();
			scaledBitmap.recycle();
		} catch (Exception e) {
			Log.e("PhotoAlbumPhotosPickerActivity", "Failed to save bitmap", e);
			filepath = null;
		}
		return filepath;
	}

	public void loadPhotos() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new PhotoAlbumLoadTask(this).execute();
		} else {
			new PhotoAlbumLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	protected void openPreview() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new PhotoProcessTask(this).execute();
		} else {
			new PhotoProcessTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumId = IntentUtils.getIntOrExtra("com.dranodex.gifboom.albumid", getIntent(), savedInstanceState, 0);
		setTitleRes(R.string.select_photos);
		loadPhotos();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("com.dranodex.gifboom.albumid", albumId);
		super.onSaveInstanceState(outState);
	}

}
