/*
 * Starts a new VideoFrameTask for each tap on the extract button.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

class VideoSlicerExtractClickListener implements View.OnClickListener {
	final VideoSlicerActivity activity;
	VideoSlicerExtractClickListener(VideoSlicerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is named
		// explicitly; decodeLock still serializes the decoding itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {						
			new VideoFrameTask(activity).execute();
		} else {
			new VideoFrameTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
