/*
 * Drives a portrait camera screen that opens a device camera, shows its preview and feeds selected
 * preview frames into the shared RecordingSession, up to 60 frames. onResume opens a camera, and
 * bindCamera queues reusable frame buffers and starts the preview; onPause and onError release the
 * camera. Each preview frame passes through shouldCapture, which depends on burstMode: it either
 * admits frames at a timed spacing while recording or admits one frame per pending shutter tap. A
 * five second countdown can delay capture. Stopping the session shows a progress dialog, polls
 * until the session is idle, then opens PhotosPickerActivity with the saved file paths.
 */
package com.dranodex.gifboom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranodex.gifboom.model.MediaType;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.NativeBufferPool;
import com.dranodex.gifboom.util.RecordingSession;
import com.dranodex.gifboom.util.Utils;
import com.dranodex.gifboom.widget.CameraGridView;
import com.dranodex.gifboom.widget.CameraPreview;
import com.dranodex.gifboom.widget.GbSwitchButton;

import java.io.IOException;

import org.holoeverywhere.widget.SeekBar;

@SuppressLint("NewApi")
public class CameraActivity extends BaseActivity implements Camera.AutoFocusCallback, Camera.ErrorCallback {

    Camera camera = null;
    /**
     * Set in onCreate to 1 when there is at most one camera, else 2; onResume uses it as the
     * modulus when reopening by cameraId.
     */
    int cameraCount;
    /**
     * Stays 0 until switchCamera opens the front camera, which sets it to 1; opening the back
     * camera sets it back to 0.
     */
    int cameraId;
    /**
     * Index, among the first two cameras, of the one facing back; left at 0 when there is one
     * camera or no back camera is found.
     */
    int backCameraId;
    private CameraPreview preview = null;
    private CameraGridView gridView;
    private ImageButton shutterButton, importButton, timerButton, gridButton, burstButton, cameraModeButton;
    TextView timerText;
    private TextView counterText;
    private CountDownTimer timer;
    private GbSwitchButton recordModeSwitch;
    private SeekBar zoomBar;
    private ImageButton switchCameraButton, flashButton;
    private ImageButton nextButton, cancelButton;
    RecordingSession recorder;
    private boolean gridVisible;
    boolean frontFacing;
    boolean countingDown;
    /**
     * Set when a tap in burst mode, or a finished countdown, asks for one frame; the preview
     * callback clears it once that frame is captured.
     */
    boolean burstPending;
    boolean recording = false;
    private boolean flashOn = false;
    private Dialog progressDialog;
    private Handler handler;
    /**
     * Minimum gap in milliseconds between captured frames during continuous recording, read from
     * preferences with a 200 ms default.
     */
    private long frameDuration;
    /**
     * Number of frames handed to the recorder in this session; capture stops at 60.
     */
    int frameCount;
    /**
     * Wall-clock time of the last captured frame, compared against frameDuration in shouldCapture.
     */
    long lastFrameTime;
    boolean burstMode = false;

    /**
     * Rotation in degrees passed with each frame to the recorder; kept current by the orientation
     * listener and preset by switchCamera.
     */
    int rotation;
    private Camera.Parameters cameraParameters;
    private Camera.PreviewCallback previewCallback;
    Camera.Size previewSize;
    /**
     * Holds the preview-sized buffers queued to the camera; reallocated in bindCamera and freed in
     * onDestroy.
     */
    private NativeBufferPool bufferPool;
    private OrientationEventListener mOrientationEventListener;

    private final String tag = "CameraActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.gc();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Window window = getWindow();
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_camera_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        bufferPool = new NativeBufferPool();

        handler = new Handler();

        preview = (CameraPreview) findViewById(R.id.preview);
        flashButton = (ImageButton) findViewById(R.id.flash_button);
        cancelButton = (ImageButton) findViewById(R.id.camera_topbar_leftbutton);
        cancelButton.setImageResource(R.drawable.topbar_black_cancel);
        nextButton = (ImageButton) findViewById(R.id.camera_topbar_rightbutton);
        switchCameraButton = (ImageButton) findViewById(R.id.switch_camera_button);
        gridView = (CameraGridView) findViewById(R.id.camera_gridView);

        // With one camera the switch button is hidden; with more, only indices 0 and 1 are scanned
        // for a camera facing back.
        if (!hasMultipleCameras()) {
            cameraCount = 1;
            switchCameraButton.setVisibility(View.INVISIBLE);
        } else {
            cameraCount = 2;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                }
            }
        }

        shutterButton = (ImageButton) findViewById(R.id.shutter_button);
        importButton = (ImageButton) findViewById(R.id.camera_import_button);

        frameDuration = App.getPrefs().getLong("camera_frame_duration", 200L);

        timerText = (TextView) findViewById(R.id.camera_timer_textView);

        zoomBar = (SeekBar) findViewById(R.id.camera_zoom_seekBar);
        // Zoom progress is a 0 to 100 percentage that setZoom scales to the camera's own zoom
        // range.
        zoomBar.setMax(100);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CameraActivity.this.setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        burstButton = (ImageButton)findViewById(R.id.camera_mode_burst_button);
        burstButton.setSelected(true);
        cameraModeButton = (ImageButton)findViewById(R.id.camera_mode_camera_button);
        burstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.logFlurryEvent("Camera_Mode_Burst_Button_Clicked");
                setBurstMode(true, true);
            }
        });
        cameraModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.logFlurryEvent("Camera_Mode_Camera_Button_Clicked");
                setBurstMode(false, true);
            }
        });

        recordModeSwitch = (GbSwitchButton)findViewById(R.id.record_mode_switch);
        recordModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A checked switch sets burstMode true, which gives per-tap capture; updateSwitch
                // is false so the switch is not rewritten from inside its own listener.
                setBurstMode(!isChecked, false);
            }
        });

        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logFlurryEvent("Camera_ShutterClicked");
                // takeShot is only reached if the session started; takeShot then fetches the
                // session instance and starts it again itself.
                if (startRecording()) {
                    takeShot();
                }
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logFlurryEvent("Camera_SwitchCamera");
                switchCamera();
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logFlurryEvent("Camera_ToggleFlash");
                toggleFlash();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.logFlurryEvent("Camera_Cancel");
                // Discards any frames captured so far before leaving the screen without a
                // transition animation.
                if (recorder != null) {
                    recorder.reset();
                }
                finish();
                overridePendingTransition(0, 0);
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.logFlurryEvent("Camera_ShowImportDialog");
                showImportDialog();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logFlurryEvent("Camera_NextClicked");
                stopRecording();
            }
        });

        // Runs for each preview frame delivered into a queued callback buffer.
        previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (data != null) {
                    final long now = System.currentTimeMillis();
                    // Frames rejected by shouldCapture go straight back to the camera's buffer
                    // queue; without that the ten queued buffers would run out and preview frames
                    // would stop arriving.
                    if (!shouldCapture(now)) {
                        // hand the unused buffer back to the camera
                        CameraActivity.this.camera.addCallbackBuffer(data);
                        return;
                    }

                    frameCount++;
                    // A captured buffer is passed to the recorder together with the camera rather
                    // than re-queued here.
                    recorder.onFrame(data, previewSize, rotation, CameraActivity.this.camera);
                    lastFrameTime = now;
                    burstPending = false;

                    updateCounter();
                    // Reaching 60 frames ends the session automatically, the same as pressing
                    // Next.
                    if (frameCount == 60) {
                        stopRecording();
                    }
                }
            }
        };

        counterText = (TextView) findViewById(R.id.counter_textView);

        mOrientationEventListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Back camera example with sensor orientation 90 and a reading of 300: 300 + 45 =
                // 345, and 345 / 90 = 3, so adaptedOrientation is 270 and rotation is (90 + 270) %
                // 360 = 0.
                if (orientation != ORIENTATION_UNKNOWN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);
                        int adaptedOrientation = (orientation + 45) / 90 * 90; // rounds to the nearest multiple of 90
                        // Default device orientation
                        rotation = 0;
                        // Front example with sensor orientation 270, adaptedOrientation 90 and
                        // adjustRotation 0: (270 + 0 - 90 + 360) % 360 = 180. A reading of 350
                        // rounds to 360, giving (270 - 360 + 360) % 360 = 270.
                        if (frontFacing) {
                            // If front, go from 360 to 0 instead of 0 to -360,
                            rotation = (info.orientation + adjustRotation(adaptedOrientation) - adaptedOrientation + 360) % 360;
                        } else {
                            // This is only for back.
                            rotation = (info.orientation + adaptedOrientation) % 360;
                        }
                    } else {
                        // Without per-camera info, a reading of exactly 2 gives 0 and every other
                        // reading gives 90.
                        if (orientation == 2) {
                            rotation = 0;
                        } else {
                            rotation = 90;
                        }
                    }
                }
            }
        };

        // enable is only called when a sensor is available; onResume repeats this after onPause
        // disables the listener.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        // Starts with an empty counter and resets the shared session, so frames from an earlier
        // visit are dropped.
        resetCounter();


        gridButton = (ImageButton)findViewById(R.id.camera_grid_imageButton);
        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleGrid();
            }
        });

        timerButton = (ImageButton)findViewById(R.id.camera_timer_imageButton);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countingDown) {
                    cancelCountdown();
                } else {
                    startCountdown();
                }
            }
        });

    }

    /**
     * burstMode stores the inverse of burst. The burst button passes true, which leaves burstMode
     * false and gives timed continuous capture; passing false gives per-tap capture. When
     * updateSwitch is true, the listener is removed while the switch is set so that setChecked
     * does not call back into this method, and then a listener with the same behaviour is attached
     * again.
     */
    final void setBurstMode(boolean burst, boolean updateSwitch) {
        burstMode = !burst;
        burstButton.setSelected(!burstMode);
        cameraModeButton.setSelected(burstMode);
        if (updateSwitch) {
            recordModeSwitch.setOnCheckedChangeListener(null);
            recordModeSwitch.setChecked(burstMode);
            recordModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    setBurstMode(!isChecked, false);
                }
            });
        }
    }

    /**
     * Timed example with frameDuration 200: a frame at 1150 ms after one at 1000 ms is rejected,
     * since 150 is not over 200, and one at 1201 ms is admitted. In burst mode a frame is admitted
     * only while burstPending is set. Nothing is admitted once 60 frames are counted.
     */
    private boolean shouldCapture(long now) {
        if (frameCount >= 60) {
            return false;
        }

        return burstMode ? burstPending : (recording && (now - lastFrameTime) > frameDuration);
    }

    /**
     * Returns a correction only on the device named supersonic: 90 when the orientation is a
     * multiple of 180, else -90. For example, 270 gives 630 % 180 = 90, so the result is -90.
     * Every other device gets 0.
     */
    final int adjustRotation(int orientation) {
        int adjustedOrientation = 0;
        if (Build.DEVICE.equals("supersonic")) {
            adjustedOrientation = (orientation + 360) % 180 == 0 ? 90 : -90;
        }
        return adjustedOrientation;
    }

    /**
     * Maps a 0 to 100 value onto the camera's zoom steps with integer division; for example,
     * maxZoom 30 and value 50 give 15. Parameters are only written when the step changes, and
     * failures are logged rather than thrown.
     */
    final void setZoom(int value) {
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (params.isZoomSupported()) {
                    int curZoom = params.getZoom();
                    int maxZoom = params.getMaxZoom();
                    int zoomValue = (maxZoom * value) / 100;

                    if (zoomValue != curZoom) {
                        params.setZoom(zoomValue);
                        camera.setParameters(params);
                    }
                }
            } catch (Exception err) {
                Log.e(tag, "Failed to set zoom", err);
            }
        }
    }

    private void setMaxBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A value of 1 requests full brightness for this window only, overriding the system
        // setting while the activity is shown.
        layoutParams.screenBrightness = 1;
        window.setAttributes(layoutParams);
    }

    /**
     * Returns true when the session's start did not throw IOException. The local recording
     * variable only carries that result; the recording field is left unchanged.
     */
    final boolean startRecording() {
        boolean recording = false;
        try {
            if (recorder == null) {
                recorder = RecordingSession.getInstance();
            }
            recorder.start();
            recording = true;
        } catch (IOException e) {
            Log.e(tag, "failed to start recording session", e);
        }

        return recording;
    }

    /**
     * Uses the session instance directly, so it works before the recorder field is set.
     */
    private void resetCounter() {
        frameCount = 0;
        updateCounter();

        RecordingSession recorder = RecordingSession.getInstance();
        recorder.reset();
    }

    /**
     * Next and the counter are shown only once at least one frame exists; at zero both are hidden
     * and the text is reset to 0.
     */
    final void updateCounter() {
        if (frameCount > 0) {
            nextButton.setVisibility(View.VISIBLE);
            counterText.setVisibility(View.VISIBLE);
            counterText.setText(Integer.valueOf(frameCount).toString());
        } else {
            nextButton.setVisibility(View.INVISIBLE);
            counterText.setText("0");
            counterText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When no session has been started, this only clears the recording flag. Otherwise the session
     * is stopped and the wait-and-open sequence in showProgressDialog begins.
     */
    final void stopRecording() {
        recording = false;

        if (recorder != null) {
            recorder.stop();

            showProgressDialog();
        }
    }

    /**
     * Re-enters openPhotosPicker each time it fires, forming the 100 ms polling loop.
     */
    Runnable pollRunnable = new Runnable() {
        public void run() {
            openPhotosPicker();
        }
    };

    /**
     * Checks the session every 100 ms until it reports idle. It then dismisses the progress
     * dialog, ignoring dismissal errors and skipping the dismissal while finishing, and opens the
     * picker with the saved file paths. Request code 100 is matched in onActivityResult to play
     * the reverse slide.
     */
    final void openPhotosPicker() {
        if (recorder == null) {
            return;
        }

        if (!recorder.isIdle()) {
            handler.postDelayed(pollRunnable, 100);
            return;
        }

        if (progressDialog != null && !isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
            progressDialog = null;
        }

        shutterButton.setSelected(false);
        System.gc();
        Intent intent = new Intent(this, PhotosPickerActivity.class);
        intent.putExtra("com.dranodex.gifboom.photo_paths", recorder.getSavedFiles());
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showProgressDialog() {
        // A full-screen translucent dialog covers the screen while the session finishes.
        progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.show();

        // Polls once immediately on this thread, so an already idle session opens the picker
        // without the 100 ms delay.
        pollRunnable.run();
    }

    final void takeShot() {
        // Returns early only when a countdown is running and 60 frames are already captured.
        if (countingDown && frameCount >= 60) {
            return;
        }

        try {
            // Each tap reassigns the recorder field to the shared instance and starts it; on
            // IOException the tap changes no state.
            recorder = RecordingSession.getInstance();
            recorder.start();
        } catch (IOException e) {
            Log.e(tag, "Failed to start recording", e);
            return;
        }

        // In burst mode a tap queues one frame, or, during a countdown with nothing pending,
        // restarts the countdown from 5. Outside burst mode a tap toggles continuous recording, or
        // restarts the countdown from 5 if one is running.
        if (burstMode) {
            if (!countingDown) {
                burstPending = true;
            } else if (!burstPending) {
                cancelCountdown();
                startCountdown();
            }
        } else {
            // Stopping by tap also cancels any countdown; a later tap starts recording again, and
            // frameCount keeps growing toward 60 because it is not reset here.
            if (recording) {
                shutterButton.setSelected(false);
                recording = false;
                cancelCountdown();
            } else {
                shutterButton.setSelected(true);
                if (countingDown) {
                    cancelCountdown();
                    startCountdown();
                } else {
                    recording = true;
                }
            }
        }
    }

    private boolean isZoomSupported() {
        boolean result = false;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            result = params.isZoomSupported();
        }

        return result;
    }

    /**
     * Ignored while recording. Shows 5, then on each tick the remaining whole seconds by integer
     * division; for example, 3999 ms left shows 3.
     */
    final void startCountdown() {
        if (recording) {
            return;
        }

        countingDown = true;
        timerText.setText(Integer.valueOf(5).toString());
        timerText.setVisibility(View.VISIBLE);
        timer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                timerText.setText(Long.valueOf(seconds).toString());
            }

            // On finish the session is started, then burst mode queues one frame and timed mode
            // turns on continuous recording.
            public void onFinish() {
                startRecording();

                timerText.setVisibility(View.GONE);
                countingDown = false;
                if (burstMode) {
                    burstPending = true;
                } else {
                    burstPending = false;
                    recording = true;
                }
            }
        };
        timer.start();
    }

    /**
     * Also works with no timer running, since the timer is only cancelled when present; it does
     * not touch recording or burstPending.
     */
    final void cancelCountdown() {
        countingDown = false;
        timerText.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Ignored while continuous recording is on. Item positions 0, 1 and 2 open the album list for
     * photos, videos and GIFs through the MediaType code; any other position does nothing.
     */
    final void showImportDialog() {
        if (recording) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.import_options);
        builder.setItems(R.array.import_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(CameraActivity.this, AlbumListActivity.class);
                    intent.putExtra("com.dranodex.gifboom.albumtype", MediaType.PHOTOS.getCode());
                    startActivity(intent);
                } else if (which == 1) {
                    Intent intent = new Intent(CameraActivity.this, AlbumListActivity.class);
                    intent.putExtra("com.dranodex.gifboom.albumtype", MediaType.VIDEOS.getCode());
                    startActivity(intent);
                } else if (which == 2) {
                    Intent intent = new Intent(CameraActivity.this, AlbumListActivity.class);
                    intent.putExtra("com.dranodex.gifboom.albumtype", MediaType.GIFS.getCode());
                    startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Chooses by cameraId: 0 opens the front camera and records 1, otherwise it opens the back
     * camera and records 0.
     */
    final void switchCamera() {
        if (camera != null) {
            // The frame callback and the preview view are detached before release so that neither
            // keeps using the released camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            preview.setCamera(null);
            camera.release();
            camera = null;
        }

        if (cameraId == 0) {
            // open front.
            camera = openFrontCamera();
            // If opening fails, the old camera is already released, so the screen is left with no
            // camera and with cameraId and frontFacing unchanged.
            if (camera == null) {
                Toast.makeText(this, R.string.error_failed_to_open_camera, Toast.LENGTH_SHORT).show();
                return;
            }

            // A starting rotation that holds until the orientation listener reports its next
            // reading.
            rotation = 180;
            cameraId = 1;
        } else {
            // open back
            camera = openBackCamera();
            if (camera == null) {
                Toast.makeText(this, R.string.error_failed_to_open_camera, Toast.LENGTH_SHORT).show();
                return;
            }

            rotation = 0;
            cameraId = 0;
        }

        bindCamera(camera);
        // frontFacing flips only after a successful open and bind.
        frontFacing = !frontFacing;
    }

    final void toggleGrid() {
        gridVisible = !gridVisible;
        gridButton.setSelected(gridVisible);
        gridView.setVisibility(gridVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the first camera that reports front facing, or null if none is found or opening
     * throws; before Gingerbread it opens the default camera.
     */
    public Camera openFrontCamera() {
        Camera camera = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        camera = Camera.open(i);
                        break;
                    }
                }
            } else {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            Log.e(tag, "Failed to open front camera", e);
        }

        return camera;
    }

    /**
     * Opens the index found in onCreate, or the default camera before Gingerbread; returns null if
     * opening throws.
     */
    public Camera openBackCamera() {
        Camera camera = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = Camera.open(backCameraId);
            } else {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            Log.e(tag, "Failed to open front camera", e);
        }

        return camera;
    }

    /**
     * Before Gingerbread cameras cannot be enumerated, so the answer there is always false.
     */
    public boolean hasMultipleCameras() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            result = Camera.getNumberOfCameras() > 1;
        }

        return result;
    }

    /**
     * Switches between torch and off using the parameters cached by bindCamera. flashOn and the
     * button state change only after setParameters succeeds. Any exception, including one from
     * having no open camera, is caught and is only logged when warnings are enabled.
     */
    public void toggleFlash() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                if (!flashOn) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                camera.setParameters(cameraParameters);
                flashOn = !flashOn;
                flashButton.setSelected(flashOn);
            } catch (Exception e) {
                if (AppConfig.warnEnabled)
                    Log.e(tag, "failed to set flash mode", e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera focusedCamera) {
        Log.v(tag, "Auto Focus: " + success);
        if (camera == null) {
            // already paused.
            return;
        }

        if (success) {
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the pool's buffers when the activity is destroyed.
        if (bufferPool != null) {
            bufferPool.freeAll();
        }
        super.onDestroy();

    }

    @Override
    public void onError(int errorCode, Camera camera) {
        if (AppConfig.warnEnabled)
            Log.e(tag, "Camera error: " + errorCode);

        if (recorder != null) {
            recorder.reset();
            recorder = null;
        }

        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationEventListener.disable();

        // Releases the camera while the activity is hidden; onResume reopens it.
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        long startAt = SystemClock.uptimeMillis();
        setMaxBrightness();
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // cameraId % cameraCount maps the index to 0 on single-camera devices.
                camera = Camera.open(cameraId % cameraCount);
            } else {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            // On failure the camera stays null and bindCamera is not called.
            Toast.makeText(this, R.string.error_failed_to_open_camera, Toast.LENGTH_SHORT).show();
            return;
        }

        bindCamera(camera);
        long endAt = SystemClock.uptimeMillis();
        Log.d(tag, "Set Camera: " + (endAt - startAt));
    }

    /**
     * Connects an opened camera to the preview view, sizes and queues frame buffers, installs the
     * frame callback and starts the preview; it does nothing for null.
     */
    private void bindCamera(Camera cam) {
        camera = cam;
        if (camera == null) {
            return;
        }

        preview.setCamera(camera);

        cameraParameters = camera.getParameters();
        previewSize = cameraParameters.getPreviewSize();
        int pixels = previewSize.height * previewSize.width;
        // Buffer size is width times height times bits per pixel, divided by 8; for example,
        // 640x480 in a 12-bit format such as NV21 gives 307200 * 1.5 = 460800 bytes.
        int bufferSize = (int)(pixels * (ImageFormat.getBitsPerPixel(cameraParameters.getPreviewFormat()) / 8.0));

        if (bufferPool != null) {
            // The pool is emptied and refilled at the current size, since a camera switch can
            // change the preview size.
            bufferPool.freeAll();
            bufferPool.allocate(bufferSize);
        }
        // Ten buffers are queued. setPreviewCallbackWithBuffer delivers frames only into queued
        // buffers, so this count sets how many frames can be outstanding at once.
        for (int i = 0; i < 10; i++) {
            camera.addCallbackBuffer(bufferPool.poll());
        }
        camera.setPreviewCallbackWithBuffer(previewCallback);
        camera.startPreview();

        if (isZoomSupported()) {
            zoomBar.setVisibility(View.VISIBLE);
        } else {
            zoomBar.setVisibility(View.GONE);
        }

        // Autofocus is requested once per bind; a RuntimeException from it is ignored.
        try {
            camera.autoFocus(this);
        } catch (RuntimeException e) {
            // ignore if auto focus failed
        }

        preview.invalidate();
    }

}
