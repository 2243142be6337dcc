/*
 * Shows one item's media inside a frame: a looping video when the item has a video source and the
 * device is judged capable, otherwise the GIF preview, with a progress bar while loading and a
 * retry button on failure. loadItem picks the format and calls downloadVideo or downloadGif, which
 * either show a cached file at once or start a DownloadTask. showVideo and showGif swap visibility
 * and record the file path that play uses to resume after pause. A playback error marks the device
 * incapable in shared preferences and falls back to the GIF, so later items skip video.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.Toast;

public class GifWithProgressView extends FrameLayout {
    private final String tag = "GifWithProgressView";
    GifWebView gifView;
    VideoView videoView;
    private Item item;
    Button errorButton;

    GifDoubleTapListener doubleTapListener;
    private String videoFilePath = null;
    private String gifFilePath = null;
    ProgressBar progressBar;
    boolean paused = false;
    private GestureDetector gestureDetector;

    public GifWithProgressView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Process-wide cache of the stored flag shared by every instance: -1 means not yet read, 1
     * capable, 0 not capable.
     */
    private static int videoCapability = -1;

    public static boolean isVideoSupported() {
        boolean supported = false;
        // This device name is always treated as unable to play video, whatever the stored flag
        // says.
        if (!"lgc800".equalsIgnoreCase(android.os.Build.DEVICE)) {
            SharedPreferences sharedPreferences = App.getPrefs();
            if (videoCapability < 0) {
                // A missing preference defaults to 1, so video is tried until a playback error
                // records otherwise.
                videoCapability = sharedPreferences.getInt("isCapableOfVideoView", 1);
            }

            supported = videoCapability == 1;
        }

        return supported;
    }

    /**
     * Updates the cache and persists the flag; commit writes synchronously, so a later process
     * starts with the same answer.
     */
    public static void setCapableOfVideoView(boolean capable) {
        videoCapability = capable ? 1 : 0;
        SharedPreferences sharedPreferences = App.getPrefs();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isCapableOfVideoView", videoCapability);
        editor.commit();
    }

    public void setItem(Item item) {
        // When the item has an original, that one is shown instead, so cache file names come from
        // the original's id.
        Item originalItem = item.getOriginal();
        this.item = originalItem != null ? originalItem : item;
        loadItem();
    }

    public GifWithProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GifWithProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to this frame.
        View view = inflater.inflate(R.layout.widget_gif_with_progress_view, this);
        videoView = (VideoView) view.findViewById(R.id.item_videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Looping is set on each prepare, so a video replays endlessly until pause or
                // another load.
                mp.setLooping(true);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                Log.d(tag, "Cannot play video:"+what+" extra:"+extra);
                GifWithProgressView.setCapableOfVideoView(false);

                // switch to displaying gif; play() then resumes the GIF, not the failed video
                videoFilePath = null;
                downloadGif();

                // Returning true marks the error handled, so VideoView shows no error dialog and
                // calls no completion listener.
                return true;
            }

        });

        gifView = (GifWebView) view.findViewById(R.id.item_gifView);
        progressBar = (ProgressBar) view.findViewById(R.id.item_gif_progressBar);
        errorButton = (Button) view.findViewById(R.id.item_error_button);
        errorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retry runs the whole load again, which hides this button and shows the progress
                // bar.
                loadItem();
            }
        });

        // Every touch goes to this detector through onTouchEvent; the listener receives this view.
        gestureDetector = new GestureDetector(context, new GifGestureListener(this));
    }


    /**
     * Needs a non-null item; both callers check it. Builds the cache subdirectory path plus item
     * id and extension, so item 42 as video becomes .../42.mp4. Returns null when the cache
     * directory cannot be obtained, which callers report as no space available.
     */
    String getCachePath(boolean video) {

        String path = null;
        try {
            path = StorageUtils.getCacheSubdir("gif_cache") + File.separator + item.getItemId() + (video ? ".mp4" : ".gif");
        }
        catch (IOException e) {
            // path = null
        }
        return path;
    }

    private void downloadVideo() {
        if (item != null) {
            String url = item.getMediaSource();
            String videoCachePath = getCachePath(true);
            if (videoCachePath == null) {
                Toast.makeText(getContext(), R.string.error_no_space_available, Toast.LENGTH_SHORT).show();
            } else {
                File f = new File(videoCachePath);
                if (f.exists()) {
                    showVideo(videoCachePath);
                } else {
                    // not cached yet, download it
                    String[] downloadArgs = new String[] {url, "mp4"};
                    // Before Honeycomb, execute already runs tasks in parallel; from Honeycomb on
                    // it runs them one at a time, so the thread-pool executor is named to let
                    // several downloads proceed at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        new DownloadTask(this).execute(downloadArgs);
                    }
                    else {
                        new DownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadArgs);
                    }

                }
            }
        }
    }

    final void downloadGif() {
        if (item != null) {
            // The GIF comes from the preview URL, while video uses the media source URL.
            String url = item.getMediaPreview();
            String cachePath = getCachePath(false);
            if (cachePath == null) {
                Toast.makeText(getContext(), R.string.error_no_space_available, Toast.LENGTH_SHORT).show();
            } else {
                File f = new File(cachePath);
                if (f.exists()) {
                    showGif(cachePath);
                } else {
                    // not cached yet, download it
                    String[] downloadArgs = new String[] {url, "gif"};
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        new DownloadTask(this).execute(downloadArgs);
                    }
                    else {
                        new DownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadArgs);
                    }

                }
            }
        }
    }


    public String getGifFilePath() {
        return gifFilePath;
    }

    Handler handler = new Handler();

    public void play() {
        if (paused) {
            paused = false;
        }
        if (videoFilePath != null && videoView != null) {

            videoView.setVisibility(View.VISIBLE);
            // pause calls stopPlayback, which releases the player, so the path is set again before
            // start to rebuild it.
            videoView.stopPlayback();

            videoView.setVideoPath(videoFilePath);
            videoView.requestFocus();
            videoView.start();
        }
        else if (gifFilePath != null) {
            // Reached only without a video path; setGif reloads the file because pause emptied the
            // web view.
            gifView.setVisibility(VISIBLE);
            gifView.setGif(gifFilePath);
        }
    }

    public void showGif(final String gifPath) {
        progressBar.setVisibility(View.GONE);
        gifView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        // videoFilePath is left untouched here; since play prefers a non-null video path, the
        // error listener clears it before falling back.
        gifFilePath = gifPath;
        gifView.setGif(gifPath);
    }

    /**
     * Needs setItem to have run first, since item is dereferenced unchecked. It resets to the
     * loading state, with only the progress bar visible, before choosing a format.
     */
    public void loadItem() {
        errorButton.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        if (item.hasMediaSource() && isVideoSupported()) {
            downloadVideo();
        }
        else {
            downloadGif();
        }
    }

    public void showVideo(String videoFilePath) {
        progressBar.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        this.videoFilePath = videoFilePath;

        videoView.setVideoPath(videoFilePath);
        videoView.requestFocus();
        videoView.start();
    }

    public Item getItem() {
        return item;
    }

    /**
     * Stops both views but keeps both file paths, so play can restore whichever was showing.
     */
    public void pause() {
        paused = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (gifView != null) {
            gifView.reset();
        }
    }


    public void setGifDoubleTapListener(GifDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector's result is returned; false on the first event of a gesture means this view
        // receives no further events of that gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void setVideoFilePath(final String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public void setGifFilePath(final String gifFilePath) {
        this.gifFilePath = gifFilePath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }
}
