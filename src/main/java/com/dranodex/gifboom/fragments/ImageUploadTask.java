/*
 * Scales a local picture, writes it as a temporary JPEG in the activity's cache directory, and
 * uploads it as the current user's cover or avatar. It then copies the returned image onto the
 * cached current user, saves that user and broadcasts a reload. params[0] picks cover or avatar,
 * and params[1] is the image file path. A translucent progress dialog covers the work from
 * onPreExecute to onPostExecute, and the returned User is used for nothing else in the UI.
 */
package com.dranodex.gifboom.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class ImageUploadTask extends AsyncTask<String, Integer, User> {
    final SettingsFragment fragment;
    private Dialog progressDialog;

    ImageUploadTask(SettingsFragment f) {
        fragment = f;
    }

    protected User uploadPicture(String... params) {
        boolean cover = false;
        User result = null;
        Bitmap bmp = null;
        try {
            if (params[0] == "cover") {
                cover = true;
            }

            // Covers are decoded and scaled to 570 by 570, avatars to 200 by 200.
            int size = cover ? 570 : 200;
            String path = params[1];
            bmp = BitmapUtils.scaleBitmap(BitmapUtils.decodeSampledBitmap(path, size, size), size, size, 0);

            try {
                // The prefix is a random UUID with its dashes removed. createTempFile adds its own
                // suffix digits and the .jpg extension.
                File temp = File.createTempFile(UUID.randomUUID().toString().replace("-", ""), ".jpg", fragment.getActivity().getCacheDir());
                FileOutputStream fos = new FileOutputStream(temp);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();

                // The single form field, user[cover] or user[avatar], maps to the temp file's
                // absolute path.
                Map<String, String> fields = new HashMap<String, String>();
                if (cover) {
                    fields.put("user[cover]", temp.getAbsolutePath());
                } else {
                    fields.put("user[avatar]", temp.getAbsolutePath());
                }

                // Only the changed image field is copied from the response onto the cached current
                // user, so its other fields keep their local values. The user is then saved and a
                // reload broadcast.
                result = ApiClient.updateUser(User.getCurrentUser().getId(), fields);
                if (cover) {
                    User.getCurrentUser().setCover(result.getCover());
                } else {
                    User.getCurrentUser().setAvatar(result.getAvatar());
                }
                User.getCurrentUser().saveToDisk();
                User.getCurrentUser().broadcastReload(fragment.getActivity(), true);
            } catch (Exception e) {
                if (AppConfig.warnEnabled)
                    Log.e("SettingsFragment", "Failed to save scaled bitmap", e);
            }

            if (bmp != null) {
                BitmapUtils.recycleBitmap(bmp);
            }
        } catch(Exception ex) {
            if (AppConfig.warnEnabled)
                Log.e("SettingsFragment", "Failed to download: ", ex);
        }

        return result;
    }

    /**
     * The user argument is not read. Dismisses only while the activity exists and is not
     * finishing, the same check onPreExecute used before showing the dialog.
     */
    protected void dismissDialog(User user) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    protected User doInBackground(String... params) {
        return uploadPicture(params);
    }

    @Override
    protected void onPostExecute(User result) {
        dismissDialog(result);
    }

    @Override
    protected void onPreExecute() {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            progressDialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.show();
        }
    }
}
