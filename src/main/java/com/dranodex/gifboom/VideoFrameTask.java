/*
 * Turns the range chosen on VideoSlicerActivity's seek bar into numbered JPEG files and opens
 * PhotosPickerActivity with their paths. onPreExecute shows a full-screen progress dialog and
 * points the activity's progressText at its label. extractFrames decodes in the background while
 * holding the static decodeLock, publishing a percentage after each file. showExtractedFrames
 * closes the dialog and either starts the picker or shows an error toast.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranodex.gifboom.decoder.VideoDecoder;
import com.dranodex.gifboom.util.BitmapUtils;
import com.dranodex.gifboom.util.RecordingSession;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class VideoFrameTask extends AsyncTask<Void, Integer, ArrayList<String>> {
	final VideoSlicerActivity activity;
	Dialog progressDialog;
	
	VideoFrameTask(VideoSlicerActivity activity) {
		this.activity = activity;
	}
	
	// Decodes the selected range of the video into JPEG frame files.
	protected ArrayList<String> extractFrames(Void... input){
		// Declared outside the try so finally can release it whichever step failed.
		VideoDecoder decodeSession = null;
		ArrayList<String> paths = new ArrayList<String>();
		try {
			// Static lock, so only one task decodes at a time even when several run on the thread
			// pool.
			VideoSlicerActivity.decodeLock.lock();
			RecordingSession session = new RecordingSession();
			session.start();
			
			decodeSession = VideoDecoder.getInstance();
			if (!decodeSession.open(activity.videoUrl)) {
				Log.e("VideoSlicerActivity", "Failed to open video: " + activity.videoUrl);
			}
			
			Log.d("VideoSlicerActivity", "video opened");
			int videoWidth = decodeSession.getWidth();
			int videoHeight = decodeSession.getHeight();
			Log.d("VideoSlicerActivity", "video size: " + videoWidth + "," + videoHeight);
			
			int width = videoWidth;
			int height = videoHeight;
			
			int maxWidth = 640;
			int maxHeight = 640;
			
			// Frames are decoded at the video's own size; scaling happens per bitmap below.
			decodeSession.setScreenSize(width, height);
			decodeSession.startDecoding();
			
			// copyPixelsFromBuffer needs the buffer to hold at least width*height*2 bytes for
			// RGB_565, so getNumberOfBytes must cover that layout.
			byte[] frameBuffer = new byte[decodeSession.getNumberOfBytes()];
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);                    
			
			decodeSession.seekTo(activity.rangeSeekBar.getSelectedMinValue());
			
			// Frames in the selection are its width times frames per duration unit, rounded up;
			// e.g. a 2000-wide range on a video of 300 frames and duration 10000 gives 60 frames.
			int frameCount = (int) FloatMath.ceil((
					activity.rangeSeekBar.getSelectedMaxValue() - activity.rangeSeekBar.getSelectedMinValue()) * 
					decodeSession.getTotalFrames() / decodeSession.getDuration());
			
			for (int i = 0; i < frameCount; i++) {
				Log.d("VideoSlicerActivity", "get frame: " + i);
				int length = decodeSession.getNextDecodedFrame(frameBuffer);
				// A failed or empty decode ends the loop early; files written so far are still
				// returned.
				if (length <= 0) {
					Log.d("VideoSlicerActivity", "failed to get frame: " + i);
					break;
				}
				
				ByteBuffer buf = ByteBuffer.wrap(frameBuffer);
			    bmp.copyPixelsFromBuffer(buf);
			    
				String path = session.getFramePath(i);
				FileOutputStream out = new FileOutputStream(new File(path));
				Bitmap scaledBmp = bmp;
				// Frames larger than 640 on either side are fit into a 640 by 640 box; smaller
				// ones are written as is, at JPEG quality 90.
				if (width > maxWidth || height > maxHeight) {
					scaledBmp = BitmapUtils.scaleToFit(bmp, maxWidth, maxHeight);
				}
			    scaledBmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			    out.close();
			    
			    // Only a scaled copy is recycled here; bmp is reused for the next frame and
			    // recycled after the loop.
			    if (scaledBmp != bmp) {
			    	scaledBmp.recycle();
			    }
			    
			    paths.add(path);
                // Percent done, e.g. after frame 30 of 60 this is 100*30/60 = 50.
                publishProgress(100 * (i + 1) / frameCount);
			}
			
			bmp.recycle();			
		} catch (Exception e) {
			Log.e("VideoSlicerActivity", "Failed to decode video", e);
		} finally {
			if (decodeSession != null) {
				decodeSession.release();	
			}
			// Runs on every way out of the try, so the lock is released on success and on failure
			// alike.
			VideoSlicerActivity.decodeLock.unlock();
		}
		
		return paths;
	}
	
	protected void showExtractedFrames(ArrayList<String> paths) {
		if (progressDialog != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
		
		// An empty list means no frame file was written, whatever the cause.
		if (paths == null || paths.size() == 0) {
			Toast.makeText(activity, R.string.error_photos_picker_process, 
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(activity, PhotosPickerActivity.class);
            intent.putExtra("com.dranodex.gifboom.photo_paths", paths);
            activity.startActivity(intent);
		}
	}
	
	protected void updateProgress(Integer... values) {
		activity.progressText.setText(String.format("%d%%", values[0]));
	}
	
	@Override
	protected ArrayList<String> doInBackground(Void... values) {
		return extractFrames(values);
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		showExtractedFrames(result);
	}
	
	@Override
	protected void onPreExecute() {
		if (!activity.isFinishing()) {
			progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        progressDialog.setContentView(R.layout.progress_dialog);
	        // The activity's progressText now refers to this dialog's label, which updateProgress
	        // writes to.
	        activity.progressText = (TextView) progressDialog.findViewById(R.id.progressText);
	        activity.progressText.setVisibility(View.VISIBLE);
	        
	        progressDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
}
