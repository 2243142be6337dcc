/*
 * Captures camera preview frames as JPEG files in a per-session cache directory. start creates the
 * directory and turns recording on; each onFrame numbers the frame, marks it pending and saved,
 * and hands it to a thread pool that decodes, scales, rotates and writes it, then returns the
 * buffer to the camera. pendingFrames also serves as the lock for both lists. Once recording is
 * off and nothing is pending, a save_complete broadcast goes out.
 */
package com.dranodex.gifboom.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import com.dranodex.gifboom.App;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordingSession {
	final static String TAG = "RecordingSession";
	private static RecordingSession instance = null;

	private int frameCount;
	private boolean recording;
	private String sessionDir;
	private ArrayList<String> savedFiles = new ArrayList<String>();
	/** Frames that have not yet been either saved or deleted */
	private Queue<Integer> pendingFrames = new ConcurrentLinkedQueue<Integer>();
	/**
	 * Up to five frames are saved in parallel; further tasks wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	private Long startTime;

	/**
	 * Returns one shared session, created on the first call.
	 */
	public static RecordingSession getInstance() {
		if(instance == null) {
			instance = new RecordingSession();
		}
		return instance;
	}
	
	public RecordingSession() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * For example, frame 3 in directory D gives D/3.jpg.
	 */
	private String buildFramePath(String sessionDir, int frameNumber) {
		return sessionDir + File.separator + frameNumber + ".jpg";
	}

	/**
	 * Called with pendingFrames locked after each frame is finished and when recording stops, so
	 * the broadcast comes once recording is stopped and the last pending frame is done.
	 */
	private void finishIfDone() {
		if(isIdle()) {
			stop();
			Intent intent = new Intent("com.dranodex.gifboom.save_complete");
			App.getAppContext().sendBroadcast(intent);
		}
	}

	public String getFramePath(int frameNumber) {
		return buildFramePath(sessionDir, frameNumber);
	}

	protected void saveFrame(FrameTask frameTask, Camera camera) {
		SystemClock.uptimeMillis();
		try {
			// save image to disk
			String frameFile = frameTask.path;
			Bitmap bitmap = BitmapUtils.decodePreviewFrame(frameTask.data, frameTask.size, camera);
			
			// Output fits 640x480; adding 360 before the modulo keeps a negative rotation in
			// range, so -90 becomes 270.
			Bitmap scaled = BitmapUtils.scaleAndRotate(bitmap, 640, 
					480, (frameTask.rotation + 360) % 360);

			BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(new File(frameFile)));
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.flush();
			stream.close();
			BitmapUtils.release(bitmap);
			scaled.recycle();
		}
		catch(Exception e) {
			if(AppConfig.warnEnabled) {
				Log.e(TAG, "Failed to store image", e);
			}
			// saving failed, don't reference it in the recording session
			synchronized(pendingFrames) {
				// A frame that failed to save is taken out of savedFiles, so getSavedFiles no
				// longer lists it.
				savedFiles.remove(frameTask.path);
			}
		}
		finally {
			// give the buffer back to the camera
			camera.addCallbackBuffer(frameTask.data);
			// The index is removed by value and completion is checked under the same lock as stop,
			// so the idle check sees the last removal.
			synchronized(pendingFrames) {
				pendingFrames.remove(frameTask.index);
				finishIfDone();
			}
		}
	}

	public void onFrame(final byte[] data, final Camera.Size size, final int rotation, final Camera camera) {
		if(recording) {
			long start = System.currentTimeMillis();
			// save frame to disk
			FrameTask frameTask = new FrameTask(this);
			frameTask.data = data;
			frameTask.size = size;
			frameTask.rotation = rotation;
			frameTask.index = frameCount++;
			// Index 3 is written to <sessionDir>/original.3.jpg.
			frameTask.path = sessionDir + File.separator + "original" + "." + frameTask.index + ".jpg";

			synchronized(pendingFrames) {
				// track pending and saved files
				pendingFrames.add(frameTask.index);
				savedFiles.add(frameTask.path);
			}

			Log.v(TAG, "-- starting thread:" + (System.currentTimeMillis() - start));
			executor.execute(new FrameSaveTask(this, frameTask, camera));
			
			// Recording stops itself after 60 frames; frames already queued still finish and then
			// trigger the broadcast.
			if(frameCount == 60) {
				// auto-stop after 60 frames
				stop();
			}
			
			Log.v(TAG, "thread started:" + (System.currentTimeMillis() - start));

		}

	}
	
	public Long getStartTime() {
		return startTime;
	}

	public void start() throws IOException {
		if (!recording) {
			if(sessionDir == null) {
				// The directory is named after startTime, so it changes only when reset sets a new
				// start time.
				sessionDir = StorageUtils.getCacheDir().getAbsolutePath() + File.separator + startTime;
			}
			File dir = new File(sessionDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new IOException("failed to create directory: " + sessionDir);
				}
			}
			recording = true;
		}
	}
	
	public void stop() {
		synchronized(pendingFrames) {
			// Stopping after every frame was already saved sends the broadcast here.
			if (recording) {
				recording = false;
				finishIfDone();
			}
		}
	}
	
	public boolean isIdle() {
		// Idle means recording is off and every queued frame has been saved or dropped.
		return !recording && pendingFrames.size() == 0;
	}

	public void reset() {
		// Deletes the session directory, logging rather than throwing on failure, then clears
		// counters and lists and takes a new start time for the next directory name.
		synchronized(this) {
			if(sessionDir != null) {
				// empty the cache
				try {
					StorageUtils.deleteRecursively(new File(sessionDir));
				}
				catch(Exception e) {
					if(AppConfig.infoEnabled) {
						Log.w(TAG, "Failed to clear cache", e);
					}
				}
			}
			sessionDir = null;
			frameCount = 0;
			recording = false;
			savedFiles.clear();
			pendingFrames.clear();
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * Returns the live list that save tasks edit under the pendingFrames lock.
	 */
	public ArrayList<String> getSavedFiles() {
		return savedFiles;
	}
}
