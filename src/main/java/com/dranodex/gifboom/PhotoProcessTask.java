/*
 * Resizes the photos picked in PhotoAlbumPhotosPickerActivity, then opens GifPreviewGLActivity
 * with the new paths. The background step starts the shared RecordingSession and saves each
 * selected photo through the activity's saveResizedPhoto. It keeps the non-null paths in the
 * resultPaths field, which the main-thread step reads. A full-screen progress dialog covers the
 * work. If no path was produced, an error toast is shown instead.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.gl.GifPreviewGLActivity;
import com.dranodex.gifboom.util.RecordingSession;

import java.io.IOException;
import java.util.ArrayList;

import org.holoeverywhere.widget.Toast;

public class PhotoProcessTask extends AsyncTask<Void, Void, Void> {

    final PhotoAlbumPhotosPickerActivity activity;
    protected PhotoProcessTask(PhotoAlbumPhotosPickerActivity activity) {
        super();
        this.activity = activity;
    }

    Dialog progressDialog;
    private ArrayList<String> resultPaths;

    protected Void processPhotos(Void... params) {

        resultPaths = new ArrayList<String>();
        try {
            RecordingSession.getInstance().start();
            for (int i = 0; i < activity.selectedPaths.size(); i++) {

                final String photoPath = activity.selectedPaths.get(i);
                // The index i is passed with each path. A null return leaves that photo out, so
                // the list can be shorter than the selection.
                final String finalPath = activity.saveResizedPhoto(photoPath, i);

                if (finalPath != null) {
                    resultPaths.add(finalPath);
                }
            }
        } catch (final IOException e) {
            // An IOException ends the loop, but the paths saved before it are still passed on.
            Log.e("PhotoAlbumPhotosPickerActivity", "cannot process image files", e);
        }
        return null;
    }

    protected void onPhotosProcessed(Void result) {

        // progressDialog stays null if the activity was already finishing when the task started.
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.dismiss();
        }

        if (resultPaths == null || resultPaths.size() == 0) {
            Toast.makeText(activity, R.string.error_photos_picker_process, Toast.LENGTH_SHORT)
                    .show();
        } else {
            final Intent intent = new Intent(activity, GifPreviewGLActivity.class);
            intent.putExtra("com.dranodex.gifboom.photo_paths", resultPaths);
            // Request code 200 identifies this launch when the result comes back to the activity.
            activity.startActivityForResult(intent, 200);
        }
    }

    @Override
    protected void onPreExecute() {
        if (!activity.isFinishing()) {
            progressDialog = new Dialog(activity,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return processPhotos(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onPhotosProcessed(result);
    }

}
