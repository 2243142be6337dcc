/*
 * Builds a map of media albums from the device's external MediaStore on a worker thread, then
 * shows it in the owning AlbumListFragment's list. onPreExecute shows the loading view,
 * doInBackground runs loadAlbums, and onPostExecute runs showAlbums on the UI thread to replace
 * the adapter's items. The fragment's album type picks all images, all videos, or any other type
 * as images filtered to GIFs. Each bucket gets one Metadata keyed by bucket id, and its rank grows
 * by one per row. The task reads the fragment's activity, adapter and views directly, so the
 * fragment must be attached while it runs.
 */
package com.dranodex.gifboom.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.model.MediaType;
import com.dranodex.gifboom.model.Metadata;
import com.dranodex.gifboom.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

class AlbumLoadTask extends AsyncTask<String, Integer, HashMap<Integer, Metadata>> {
    final AlbumListFragment fragment;

    AlbumLoadTask(AlbumListFragment f) {
        fragment = f;
    }

    /**
     * Runs on the worker thread and does not read params. Calls fragment.getActivity() unchecked,
     * so the fragment needs an activity when this starts. Returns an empty map when the query
     * gives no cursor or no rows.
     */
    protected HashMap<Integer, Metadata> loadAlbums(String... params) {
        ContentResolver cr = fragment.getActivity().getContentResolver();
        HashMap<Integer, Metadata> albums = new HashMap<Integer, Metadata>();

        MediaType type = fragment.getAlbumType();
        Uri contentUri;
        String[] projection;
        String selection = null;
        String[] selectionArgs = null;

        // Every type other than PHOTOS and VIDEOS, GIFS included, queries the images table and
        // keeps only rows whose MIME type is image/gif, passed as a bound selection argument.
        if (type == MediaType.PHOTOS) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
        } else if (type == MediaType.VIDEOS) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA };
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.Media.DATA };
            selection = MediaStore.Images.ImageColumns.MIME_TYPE + " = ?";
            selectionArgs = new String[] { "image/gif" };
        }

        // No sort order is given, so rows come in the provider's default order, and that order
        // decides which path is left as each album's title.
        Cursor cur = fragment.getActivity().getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
        // moveToFirst is false on an empty result, which skips both loops and returns the empty
        // map.
        if (cur != null && !cur.isClosed() && cur.moveToFirst()) {
            // GIFS shares the image branch because its rows come from the images table with the
            // same columns.
            if (type == MediaType.PHOTOS || type == MediaType.GIFS) {
                int imgIdCol = cur.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketIdCol = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameCol = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataCol = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                do {
                    int imgId = cur.getInt(imgIdCol);
                    Integer bucketId = cur.getInt(bucketIdCol);
                    String bucketName = cur.getString(bucketNameCol);
                    String imgPath = cur.getString(dataCol);

                    Metadata meta;
                    // The first row of a bucket creates its entry with the bucket's display name.
                    // Later rows of that bucket reuse the same entry.
                    if (!albums.containsKey(bucketId)) {
                        meta = new Metadata();
                        meta.setName(bucketName);
                        meta.setTotal(bucketId);
                        albums.put(bucketId, meta);
                    } else {
                        meta = albums.get(bucketId);
                    }

                    // Each row overwrites the title, so it ends as the path of the last row read
                    // for that bucket. Rank goes up by one per row, so a bucket with three images
                    // ends three above a new Metadata's starting rank.
                    meta.setTitle(imgPath);
                    meta.setRank(meta.getRank() + 1);
                } while (cur.moveToNext());
            } else {
                int imgIdCol = cur.getColumnIndex(MediaStore.Video.Media._ID);
                int bucketIdCol = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int bucketNameCol = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

                do {
                    // Wrapping each row in a try means a failure on one video is logged and the
                    // loop still moves on to the next row.
                    try {
                        int vidId = cur.getInt(imgIdCol);
                        Integer bucketId = cur.getInt(bucketIdCol);
                        String bucketName = cur.getString(bucketNameCol);

                        // Fetches the MICRO_KIND thumbnail from the provider and saves it as a
                        // JPEG at quality 90 in the video_thumbnails cache subdirectory, named
                        // after the video id. For example, id 42 gives 42.thumbnail.jpg.
                        Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(cr, vidId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        String thumbPath = null;
                        try {
                            thumbPath = StorageUtils.getCacheSubdir("video_thumbnails") + File.separator + vidId + ".thumbnail.jpg";
                            FileOutputStream fos = new FileOutputStream(thumbPath);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.close();
                        } catch (Exception e) {
                            Log.e("AlbumListFragment", "Failed to get video thumbnail", e);
                        }

                        Metadata meta;
                        if (!albums.containsKey(bucketId)) {
                            meta = new Metadata();
                            meta.setName(bucketName);
                            meta.setTotal(bucketId);
                            albums.put(bucketId, meta);
                        } else {
                            meta = albums.get(bucketId);
                        }

                        // For videos the title holds the cached thumbnail file path, not the
                        // video's own path.
                        meta.setTitle(thumbPath);
                        meta.setRank(meta.getRank() + 1);
                    } catch (Exception e) {
                        Log.e("AlbumListFragment", "Failed to load album", e);
                    }
                } while (cur.moveToNext());
            }
        }
        // Closed whether or not it had rows.
        if (cur != null) {
            cur.close();
        }

        return albums;
    }

    /**
     * Runs on the UI thread. Replaces the adapter's whole item list with the map's values, which
     * come in HashMap iteration order, not query order, then notifies the adapter so the list
     * redraws.
     */
    protected void showAlbums(HashMap<Integer, Metadata> albums) {
        fragment.albumList.setVisibility(View.VISIBLE);
        fragment.loadingView.setVisibility(View.GONE);

        fragment.albumAdapter.getItems().clear();
        fragment.albumAdapter.getItems().addAll(albums.values());
        fragment.albumAdapter.notifyDataSetChanged();
    }

    @Override
    protected HashMap<Integer, Metadata> doInBackground(String... strings) {
        return loadAlbums(strings);
    }

    @Override
    protected void onPostExecute(HashMap<Integer, Metadata> result) {
        showAlbums(result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. showAlbums later swaps the two visibilities
        // back.
        fragment.loadingView.setVisibility(View.VISIBLE);
        fragment.albumList.setVisibility(View.GONE);
    }
}
