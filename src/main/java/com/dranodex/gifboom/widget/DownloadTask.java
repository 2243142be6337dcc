package com.dranodex.gifboom.widget;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dranodex.gifboom.util.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * AsyncTask for downloading a file and showing it in the view.
 */
class DownloadTask extends AsyncTask {

  final GifWithProgressView view;

  private boolean isMp4;

  DownloadTask(GifWithProgressView view) {
    this.view = view;
  }

  /**
   * args[0] is the URL and args[1] is the format, where "mp4" selects video. Returns the cache
   * path written, or null on any failure.
   */
  protected String download(String... args) {
    InputStream inputStream = null;
    OutputStream output = null;
    String path = null;
    try {
      final String urlString = args[0];
      // Kept in a field so showResult on the UI thread knows which player to use.
      isMp4 = args[1].equals("mp4");
      path = view.getCachePath(isMp4);
      URL url = new URL(urlString);
      URLConnection connection = url.openConnection();
      connection.connect();
      final int fileLength = connection.getContentLength();
      inputStream = new BufferedInputStream(url.openStream());
      output = new FileOutputStream(path);

      byte data[] = new byte[8096]; // Read buffer
      long total = 0;
      int count;

      while ((count = inputStream.read(data)) != -1) {
        total += count;
        // Percentage of the reported length. For example, 4048 of 8096 bytes gives 50.
        final int progress = (int)((total * 100) / fileLength);

        // Update the progress bar on the view's handler.
        view.handler.post(new Runnable() {
          @Override
          public void run() {
            view.progressBar.setProgress(progress);
          }
        });

        output.write(data, 0, count);
      }

      output.flush();
      output.close();
      inputStream.close();
      return path;

    }
    catch (Exception e) {
      if (AppConfig.warnEnabled) {
        Log.e("GifWithProgressView", "Failed to download file: " + args[0], e);
      }
      // A partly written file would pass for a cached download next time.
      if (path != null) {
        new File(path).delete();
      }
    }
    finally {
      // Closing again after a completed download does nothing.
      try {
        if (output != null)
          output.close();
      } catch (IOException e) {
      }
      try {
        if (inputStream != null)
          inputStream.close();
      } catch (IOException e) {
      }
    }
    return null;
  }

  protected void showResult(String result) {
    if (result != null) {

      // If the view has been paused the result is not shown.
      if (view.paused)
        return;

      if (isMp4) {
        view.showVideo(result);
      }
      else {
        view.showGif(result);
      }
    } else {
      // The download failed. For MP4 fall back to downloading the GIF,
      // otherwise show the error button.
      if (isMp4) {
        view.progressBar.setVisibility(View.VISIBLE);
        view.progressBar.setProgress(0);
        view.downloadGif();
      }
      else {
        view.errorButton.setVisibility(View.VISIBLE);
        view.progressBar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected Object doInBackground(Object... args) {
    // Callers must pass a String[], since the varargs array itself is cast.
    return download((String[])args);
  }

  @Override
  protected void onPostExecute(Object result) {
    showResult((String)result);
  }

  @Override
  protected void onPreExecute() {
    // Hides both players and shows progress before the background download starts.
    view.videoView.setVisibility(View.GONE);
    view.gifView.setVisibility(View.GONE);
    view.progressBar.setVisibility(View.VISIBLE);
  }
}
