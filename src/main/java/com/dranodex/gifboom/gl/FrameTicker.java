/*
 * Self-rescheduling tick that advances the preview animation, handing each frame to the GL thread.
 */
package com.dranodex.gifboom.gl;

import android.os.SystemClock;

    class FrameTicker implements Runnable {
    	final GifPreviewGLActivity activity;
    	FrameTicker(GifPreviewGLActivity activity){
    		this.activity = activity;
    	}
    	@Override
    	public void run() {
    		
    		// Returning without posting again stops ticking until something schedules it anew.
    		if (activity.paused)
    			return;
    		long stepBegin = SystemClock.uptimeMillis();
    		// A single photo is loaded once; with several photos a new frame is loaded every tick.
    		if (activity.bitmap == null || activity.photoPaths.size()>1){
    			activity.bitmap = activity.nextFrame();
    		}
    		long stepEnd = SystemClock.uptimeMillis();

        	activity.previewView.queueEvent(new Runnable(){
				@Override
				public void run() {

					activity.previewView.getRenderer().setBitmap(activity.bitmap);
					activity.previewView.requestRender();
					}
        		
        	});
        	// Subtracts load time from the frame duration, floored at 10 ms: 100 ms frames with a
        	// 30 ms load wait 70 ms.
        	activity.handler.postDelayed(activity.frameTicker, Math.max(10, activity.frameDuration - (stepEnd - stepBegin)));
    	}
    }
