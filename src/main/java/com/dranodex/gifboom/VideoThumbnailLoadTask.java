/*
 * Builds the video list for PhotoAlbumVideoPickerActivity. For each video on external storage, or
 * in one album, it gets a micro thumbnail from the media store and writes it as a JPEG in a cache
 * subfolder. It then adds the thumbnail path and the video path to two parallel lists on the
 * activity. The loading view covers the grid while this runs, and the adapter is refreshed at the
 * end. A video whose thumbnail cannot be got or written is left out of both lists.
 */
package com.dranodex.gifboom;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class VideoThumbnailLoadTask extends AsyncTask<String, Void, Integer> {

    final PhotoAlbumVideoPickerActivity activity;
    VideoThumbnailLoadTask(PhotoAlbumVideoPickerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Load thumbnail image paths
     */
    protected Integer loadVideoThumbnails(String... params) {
        activity.thumbnailPaths.clear();
        final Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String videoProjection[] = {
                Media._ID, Media.DATA
        };
        // With albumId 0 the filter stays null and every video is listed. Otherwise only the
        // matching bucket is listed.
        String where = null;
        if (activity.albumId != 0) {
            where = Media.BUCKET_ID + " = " + activity.albumId;
        }
        final Cursor cursorVideos =
                activity.managedQuery(videos, videoProjection, where, null,
                        Media.DATE_ADDED + " ASC");
        if (cursorVideos != null) {
            final int videoPathColumnIndex = cursorVideos.getColumnIndex(Media.DATA);
            final int videoIdColumnIndex = cursorVideos.getColumnIndex(Media._ID);
            while (cursorVideos.moveToNext()) {
                final String videoPath = cursorVideos.getString(videoPathColumnIndex);
                final int videoId = cursorVideos.getInt(videoIdColumnIndex);

                Bitmap bitmap = null;
                // Errors are handled at two levels. The inner catches skip a video whose file
                // cannot be written. The outer catches skip it on runtime errors, such as a null
                // bitmap reaching compress, and on an IOException from getCacheSubdir.
                try {
                    // The thumbnail is looked up by the video's row id, not by its path.
                    bitmap =
                            MediaStore.Video.Thumbnails.getThumbnail(
                                    activity.getContentResolver(),
                                    videoId,
                                    MediaStore.Video.Thumbnails.MICRO_KIND,
                                    null);
                    // The file is named after the video id, e.g. id 57 gives 57.thumbnail.jpg in
                    // the video_thumbnails cache folder, so a later run overwrites the same file.
                    final String thumbnailPath =
                            StorageUtils.getCacheSubdir("video_thumbnails")
                                    + File.separator + videoId + ".thumbnail.jpg";

                    try {
                        final FileOutputStream fos = new FileOutputStream(thumbnailPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.close();
                        // Both paths are added only after the file is written, so the entries at
                        // the same index in thumbnailPaths and videoPaths belong to the same
                        // video.
                        activity.thumbnailPaths.add(thumbnailPath);
                        activity.videoPaths.add(videoPath);
                    } catch (final FileNotFoundException e) {
                        Log.e("PhotoAlbumVideoPickerActivity",
                                "Failed to get video thumbnail", e);
                    } catch (final IOException e) {
                        Log.e("PhotoAlbumVideoPickerActivity",
                                "Failed to get video thumbnail", e);
                    }

                } catch (final RuntimeException e) {
                    Log.e("PhotoAlbumVideoPickerActivity",
                            "failed to extract thumbnail from video", e);
                } catch (final IOException e) {
                    Log.e("PhotoAlbumVideoPickerActivity",
                            "failed to extract thumbnail from video", e);
                }

            }

            // The count includes skipped videos, so it can exceed the number of thumbnails added;
            // onVideosLoaded does not use it.
            return Integer.valueOf(cursorVideos.getCount());
        } else {
            return Integer.valueOf(0);
        }
    }

    protected void onVideosLoaded(Integer result) {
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
       return loadVideoThumbnails(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onVideosLoaded(result);
    }

}
