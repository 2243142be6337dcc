/*
 * Splits the first GIF picked in PhotoAlbumGifPickerActivity into JPEG frame files, then opens
 * PhotosPickerActivity with their paths. A full-screen progress dialog covers the background work.
 * That work resets and starts the shared RecordingSession, decodes the GIF, and writes each frame
 * to the session's path for that index. On any exception it keeps the frames already written. An
 * empty result shows an error toast instead of moving on.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.util.GifDecoder;
import com.dranodex.gifboom.util.RecordingSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

class GifFrameExtractTask extends AsyncTask<Void, Void, ArrayList<String>> {

    final PhotoAlbumGifPickerActivity activity;
    Dialog progressDialog;
    GifFrameExtractTask(PhotoAlbumGifPickerActivity activity) {
        super();
        this.activity = activity;
    }

    protected ArrayList<String> extractGifFrames(Void... params) {
        final ArrayList<String> resultPaths = new ArrayList<String>();

        try {
            // The singleton is reset before it is started, so frame paths come from a new session.
            // The decoder is given the session's start time as a string.
            RecordingSession.getInstance().reset();
            final RecordingSession session = RecordingSession.getInstance();
            session.start();
            final GifDecoder decoder = new GifDecoder(session.getStartTime().toString());
            // Only the first selected path is decoded.
            final String gif = activity.selectedPaths.get(0);
            decoder.read(new FileInputStream(gif));

            for (int i = 0; i < decoder.getFrameCount(); i++) {

                final Bitmap bitmap = decoder.getFrame(i);
                // Frames the decoder returns as null are skipped, but the written files keep their
                // index i. If frame 1 is null, the list holds the paths for frames 0, 2 and 3.
                if (bitmap == null) {
                    Log.e("PhotoAlbumGifPickerActivity", "bitmap from GIF decoder is null");
                    continue;
                }
                final String photoPath = session.getFramePath(i);
                final FileOutputStream fos = new FileOutputStream(new File(photoPath));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                resultPaths.add(photoPath);
            }
        } catch (final Exception e) {
            Log.e("PhotoAlbumGifPickerActivity", "failed to extract photos from gif", e);
        }
        return resultPaths;
    }

    protected void onFramesExtracted(ArrayList<String> resultPaths) {

        // progressDialog is null if the activity was already finishing in onPreExecute, and the
        // dialog is not touched once the activity is finishing.
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.dismiss();
        }

        if (resultPaths == null || resultPaths.size() == 0) {
            Toast.makeText(activity, R.string.error_photos_picker_process, Toast.LENGTH_SHORT)
                    .show();
        } else {
            final Intent intent = new Intent(activity, PhotosPickerActivity.class);
            intent.putExtra("com.dranodex.gifboom.photo_paths", resultPaths);
            activity.startActivity(intent);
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
    protected ArrayList<String> doInBackground(Void... params) {
        return extractGifFrames(params);
    }

    @Override
    protected void onPostExecute(ArrayList<String> resultPaths) {
        onFramesExtracted(resultPaths);
    }

}
