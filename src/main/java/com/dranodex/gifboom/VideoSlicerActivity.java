/*
 * Lets the user pick a stretch of a video and extract it as frames. onCreate plays the video from
 * the URL in the intent or saved state. Once the player is prepared, VideoSlicerPreparedListener
 * records the duration, and setupControls adds a RangeSeekBar whose changes replay the selection,
 * plus top-bar buttons that close the screen or start a VideoFrameTask. Fields are package-private
 * because those helper classes read and write them.
 */
package com.dranodex.gifboom;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import org.holoeverywhere.widget.LinearLayout;

import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.widget.RangeSeekBar;

public class VideoSlicerActivity extends BaseActivity {
	
	/**
	 * Shared by every VideoFrameTask across activity instances so that decoding runs do not
	 * overlap.
	 */
	static ReentrantLock decodeLock = new ReentrantLock();
	
	String videoUrl;
	VideoView videoView;
	RangeSeekBar<Integer> rangeSeekBar;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	Handler handler = new Handler();
	int duration;
	/**
	 * Holds the one pending pause, replaced on each range change.
	 */
	Timer pauseTimer;
	TextView progressText;

	// Called once the video is prepared and its duration is known. A later prepare, when the
	// surface comes back, keeps the controls already added and the range chosen.
	final void setupControls() {
		if (rangeSeekBar != null) {
			return;
		}
		// The bar spans 0 to the player's duration in milliseconds, so the 6000 limit on a
		// selection's width is in milliseconds too.
		rangeSeekBar = new RangeSeekBar<Integer>(0, duration, this);
		rangeSeekBar.setMaximumSelectRangeValue(6000);
		rangeSeekBar.setOnRangeSeekBarChangeListener(new VideoSlicerSeekListener(this));
		LinearLayout seekBarWrapper = (LinearLayout) findViewById(R.id.range_seek_bar_wrapper);
        seekBarWrapper.addView(rangeSeekBar);
  
        ImageButton rightButton = (ImageButton) findViewById(R.id.camera_topbar_rightbutton);
		rightButton.setOnClickListener(new VideoSlicerExtractClickListener(this));
		ImageButton leftButton = (ImageButton) findViewById(R.id.camera_topbar_leftbutton);
		leftButton.setOnClickListener(new VideoSlicerCloseClickListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		
	    setContentView(R.layout.layout_video_slicer);
	    
	    videoUrl = IntentUtils.getStringOrExtra("com.dranodex.gifboom.url", getIntent(), savedInstanceState);
	    
	    videoView = (VideoView) findViewById(R.id.videoView);
	    
	    Uri videoUri = Uri.parse(videoUrl);
	    videoView.setVideoURI(videoUri);
	    videoView.setOnPreparedListener(new VideoSlicerPreparedListener(this));
	    videoView.setOnErrorListener(new VideoSlicerErrorListener(this));

	    videoView.requestFocus();
	    videoView.start();
	    
	    
	    TextView topTitle = (TextView) findViewById(R.id.camera_topbar_textView);
		topTitle.setText(R.string.edit_video);
		
		Log.d("VideoSlicerActivity", "VideoSlicer created");
	}
	
	@Override
    public void onPause() {
		// Paused before super.onPause and restarted in onResume, so playback stops when the screen
		// leaves the foreground and picks up again on return.
		if (videoView != null) {
			videoView.pause();
		}
		super.onPause();
    }
	
	@Override
    public void onResume() {
		super.onResume();
		
		if (videoView != null) {
			videoView.requestFocus();
			videoView.start();
		}
    }
	
}
