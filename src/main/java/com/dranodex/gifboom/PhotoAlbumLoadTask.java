/*
 * Fills PhotoAlbumPhotosPickerActivity.photoPaths with the paths of all external images, or of
 * those in one album, sorted oldest first by date added. The loading view is shown while the
 * background query runs. Afterwards the adapter is refreshed and the grid is shown.
 */
package com.dranodex.gifboom;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;

class PhotoAlbumLoadTask extends AsyncTask<String, Void, Integer> {

    final PhotoAlbumPhotosPickerActivity activity;
    PhotoAlbumLoadTask(PhotoAlbumPhotosPickerActivity activity) {
        super();
        this.activity = activity;

    }

    protected Integer loadPhotos(String... params) {
        activity.photoPaths.clear();
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String imageProjection[] = {
                Media._ID, Media.DATA
        };
        // With albumId 0 the where clause stays null and every image is returned. Otherwise only
        // the matching bucket is returned, e.g. "bucket_id = 123".
        String where = null;
        if (activity.albumId != 0) {
            where = Media.BUCKET_ID + " = " + activity.albumId;
        }
        final Cursor cursorImages =
                activity.managedQuery(images, imageProjection, where, null,
                        Media.DATE_ADDED + " ASC");
        if (cursorImages != null) {
            final int pathColumnIndex = cursorImages.getColumnIndex(Media.DATA);
            while (cursorImages.moveToNext()) {
                final String path = cursorImages.getString(pathColumnIndex);
                activity.photoPaths.add(path);
            }
            // The count is the number of rows read, which equals the paths added; onPhotosLoaded
            // ignores it.
            return Integer.valueOf(cursorImages.getCount());
        } else {
            return Integer.valueOf(0);
        }
    }

    protected void onPhotosLoaded(Integer result) {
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
       return loadPhotos(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onPhotosLoaded(result);
    }

}
