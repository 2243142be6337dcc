/*
 * Fills PhotoAlbumGifPickerActivity.gifPaths with the paths of GIF images in the external media
 * store, optionally limited to one album and sorted oldest first. onPreExecute shows the loading
 * view and hides the grid. The background step runs the query and fills the list. onPostExecute
 * refreshes the adapter and shows the grid again.
 */
package com.dranodex.gifboom;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;

class GifAlbumLoadTask extends AsyncTask<String, Void, Integer> {

    final PhotoAlbumGifPickerActivity activity;
    GifAlbumLoadTask(PhotoAlbumGifPickerActivity activity) {
        super();
        this.activity = activity;
    }

    protected Integer loadGifs(String... params) {

        // The shared list is cleared and refilled on the background thread. The adapter is told
        // about the change only in onGifsLoaded.
        activity.gifPaths.clear();
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String imageProjection[] = {
                Media._ID, Media.DATA
        };

        String where = Media.MIME_TYPE + " = \"image/gif\"";
        // An albumId of 0 means no album filter. Any other value adds a bucket condition, e.g. 123
        // adds "AND bucket_id = 123".
        if (activity.albumId != 0) {
            where += " AND " + Media.BUCKET_ID + " = " + activity.albumId;
        }
        final Cursor cursorImages =
                activity.managedQuery(images, imageProjection, where, null,
                        Media.DATE_ADDED + " ASC");
        if (cursorImages != null) {
            final int pathColumnIndex = cursorImages.getColumnIndex(Media.DATA);
            while (cursorImages.moveToNext()) {
                final String path = cursorImages.getString(pathColumnIndex);
                activity.gifPaths.add(path);
            }
            // The count equals the number of paths added; onGifsLoaded does not use it.
            return cursorImages.getCount();
        } else {
            return 0;
        }
    }

    protected void onGifsLoaded(Integer result) {
        activity.adapter.notifyDataSetChanged();
        activity.loadingView.setVisibility(View.GONE);
        activity.gridView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPreExecute() {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.gridView.setVisibility(View.GONE);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return loadGifs(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onGifsLoaded(result);

    }

}
