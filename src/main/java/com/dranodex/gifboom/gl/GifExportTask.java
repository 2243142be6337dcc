/*
 * Exports the previewed photo sequence as a draft item carrying an animated GIF. onPreExecute
 * pauses the preview, fixes the capture scale and snapshots the selected caption; the background
 * step renders every photo through the GL renderer into JPEG files, copies one as a thumbnail and
 * passes GIF settings to the activity; onPostExecute restores the UI and either shows an error or
 * opens the audio step. Rendering hops threads: the background thread waits on a latch while the
 * activity's handler runs the photo loop, each photo drawn on the GL thread and read back.
 */
package com.dranodex.gifboom.gl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.dranodex.gifboom.AddAudioActivity;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.GifData;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.BitmapUtils;
import com.dranodex.gifboom.util.StorageUtils;
import com.dranodex.gifboom.util.Utils;
import com.dranodex.gifboom.widget.AnimateDirection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

    class GifExportTask extends AsyncTask {
    	final  GifPreviewGLActivity activity;
    	GifExportTask(GifPreviewGLActivity activity){
    		this.activity = activity;
    	}
    	/**
    	 * Capture scale shared by the renderer, the caption bitmap and the caption position; set
    	 * in onPreExecute before any rendering.
    	 */
    	float scale;
    	/**
    	 * Caption snapshot shrunk by scale; stays null when no caption is selected or its drawing
    	 * cache was null, and then frames get no overlay.
    	 */
    	Bitmap scaledBitmap;
    	

    
        /**
         * Returns null on any failure (interrupted render, no frames, thumbnail copy error, or
         * exportGif returning false), which finishItem reports as a generation error.
         */
        protected Item buildItem(String... params) {

        	Item item = Item.createDraft();
    		item.getPrimaryMedia().setCount(activity.photoPaths.size());
    		
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            
        	ArrayList<String> frames = null;
        	
			try {
				frames = renderFrames();
			} catch (InterruptedException e) {
				return null;
			}
			
            // An empty list means every photo failed, because failing photos are logged and
            // skipped.
            if (frames == null || frames.size()==0)
                return null;

            try {
				String thumbnail = item.getJpgPath(App.getAppContext());
				// Thumbnail source is the last rendered frame for REVERSE direction, otherwise the
				// first.
				int frame = activity.direction==AnimateDirection.REVERSE?frames.size()-1:0;
				StorageUtils.copyFile(frames.get(frame), thumbnail);
			} catch (FileNotFoundException e) {
				Log.e("GifPreviewGLActivity", "Failed to generate thumbnail", e);
				return null;
			} catch (IOException e) {
				Log.e("GifPreviewGLActivity", "Failed to generate thumbnail", e);
				return null;
			}

            


            // Generate an animated GIF
			float gifScale = 1.0f;
			float maxDim = 120;
			// Fits the GIF within 120 px on each side without upscaling: a 480x800 preview gives
			// min(0.25, 0.15) = 0.15, so 72x120.
			gifScale = Math.min(1.0f, Math.min(maxDim/ activity.previewView.getWidth(), maxDim/ activity.previewView.getHeight()));

            int width = (int)(activity.previewView.getWidth() * gifScale);
            int height = (int) (activity.previewView.getHeight() * gifScale);
            String gifPath = item.getGifPath(App.getAppContext());

			
			GifData gifData = new GifData();
			gifData.setFrames(frames);
			gifData.setWidth(width);
			gifData.setHeight(height);
			gifData.setFrameDuration(activity.frameDuration);
			gifData.setDirection(activity.direction);
			gifData.setCaption(gifPath);
			item.setGif(gifData);
			if (activity.exportGif(item))
                return item;
            return null;
			
        }
        
        public ArrayList<String> renderFrames() throws InterruptedException {
        	// One count per photo, released in the finally block even when a photo fails, so the
        	// await below returns once the loop ends.
        	final CountDownLatch countDown = new CountDownLatch(activity.photoPaths.size());
        	final ArrayList<String> frames = new ArrayList<String>();


        	activity.handler.post(new Runnable(){
				@Override
				public void run() {
					for (int i=0; i < activity.photoPaths.size(); i++){
	        			try {
	        				final String photoPath = activity.photoPaths.get(i);
	        				final Bitmap bitmap = activity.loadBitmap(photoPath);
	        				
	        				// Per-photo latch: the renderer must hold this photo before
	        				// requestRender, otherwise the draw could still use the previous
	        				// bitmap.
	        				final CountDownLatch latch = new CountDownLatch(1);
	        				activity.previewView.queueEvent(new Runnable(){
	        					@Override
	        					public void run() {
	        						activity.previewView.getRenderer().setRotation(activity.rotation);
	        						activity.previewView.getRenderer().setScaleX(scale);
	        						activity.previewView.getRenderer().setScaleY(scale);
	        	        			activity.previewView.getRenderer().setBitmap(bitmap);
	        	        			activity.previewView.getRenderer().requestCapture();
	        	        			latch.countDown();
	        					}
	        					
	        				});
	        				latch.await();
	        				activity.previewView.requestRender();
	        				// Blocks until the GL thread's draw has read the pixels back.
	        				Bitmap frame =  activity.previewView.getRenderer().captureFrame();
	        				Bitmap renderedFrame;
	        				// The caption's view offsets are multiplied by the same scale as the
	        				// frame so the overlay lands where it appeared on screen.
	        				if (activity.selectedText != null && scaledBitmap != null){
	        					// overlay caption bitmap to frame
	        					renderedFrame = BitmapUtils.overlayBitmap(frame, scaledBitmap, (int)(activity.selectedText.getLeft() * scale), (int)(activity.selectedText.getTop() * scale));
	        					frame.recycle();
	        				} else
	        					renderedFrame = frame;
	        				// Output sits beside the source photo, e.g. a.jpg becomes
	        				// a.jpg.processed.jpg.
	        				String framePath = photoPath + ".processed.jpg";
	        				Log.d("GifPreviewGLActivity", "Saving processed image: " + framePath);
	        				BitmapUtils.saveBitmap(renderedFrame, framePath);
	        				frames.add(framePath);
	        				renderedFrame.recycle();
							Log.d("GifPreviewGLActivity", "Saved bitmap: " + framePath);
	            		} catch (Exception e) {
	            			Log.e("GifPreviewGLActivity", "failed to save bitmap", e);
	    				} finally {
	            			countDown.countDown();
	            		}
					}
				}
        		
        	});
			countDown.await();
			return frames;
		}

        /**
         * The Integer array is passed as the raw varargs array itself, so the cast to Integer[] in
         * onProgressUpdate holds.
         */
        public void reportProgress(int percent){
        	publishProgress(new Integer[]{percent});
        }


        protected void finishItem(Item item) 
        {
        	// The dialog is touched only while the activity is alive; clearing the field makes
        	// later calls skip it.
        	if (!activity.isFinishing() && activity.progressDialog != null){
        		activity.progressDialog.dismiss();
        		activity.progressDialog = null;
        	}
        	if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
				scaledBitmap = null;
			}
        	Utils.runGcAndPause();
        	// Runs on both success and failure paths, after the pause taken in onPreExecute.
        	activity.scheduleFrame();
            if (item == null)
                activity.showGenerateError();
            else 
            {
            	activity.item = item;
            	// Logged-out users keep the item but are not sent on; request code 400 marks the
            	// result coming back from AddAudioActivity.
            	if (User.isLoggedIn()){
                Intent intent = new Intent(activity, AddAudioActivity.class);
                intent.putExtra("com.dranodex.gifboom.item", item);
                activity.startActivityForResult(intent, 400);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            	}
            }
        }

        protected void updateProgressText(Integer... progress) 
        {
            // For example, 42 is shown as "42%".
            activity.progressText.setText(String.format("%d%%", progress[0]));
        }

        @Override
        protected Object doInBackground(Object... params) {
            // A raw AsyncTask receives the strings in an Object[], so they are copied into a String[].
            return buildItem(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            finishItem((Item)result);
        }


        @Override
        protected void onPreExecute(){
        	activity.pauseAnimation();
			// Keeps output at most 640 px per side of the source and never upscales: a 1280x960
			// image in a 720x540 view gives min(1, 0.889, 1.185) = 0.889.
			scale = Math.min(1.0f, Math.min(Math.min(640,activity.imageWidth)*1.0f/activity.previewView.getWidth(),
					Math.min(640,activity.imageHeight)*1.0f/activity.previewView.getHeight()));
        	if (activity.selectedText != null){
        		// Deselecting before building the cache keeps the snapshot in the view's
        		// unselected state.
        		activity.selectedText.setSelected(false);
        		activity.selectedText.setDrawingCacheEnabled(true);
        		activity.selectedText.buildDrawingCache();
        		Bitmap captionBitmap = activity.selectedText.getDrawingCache();
        		
        		if (captionBitmap != null){
        			int origWidth = captionBitmap.getWidth();
        			int origHeight = captionBitmap.getHeight();
        			// Shrunk by the same factor as the captured frame so overlay pixels line up.
        			scaledBitmap = Bitmap.createScaledBitmap(captionBitmap, (int)(origWidth * scale), (int)(origHeight * scale), false);
        			captionBitmap.recycle(); // no need to keep the original
        		}
        		activity.selectedText.setDrawingCacheEnabled(false);
        	}
        }
        
        @Override
        protected void onProgressUpdate(Object... values){
        	updateProgressText((Integer[])values);
        }
        
    }
