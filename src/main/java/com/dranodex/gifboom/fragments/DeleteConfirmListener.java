package com.dranodex.gifboom.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

	/**
	 * The Yes button of the delete confirmation. It starts ItemDetailDeleteTask with the item id,
	 * reaching the fragment through owner.owner.owner.
	 */
	class DeleteConfirmListener implements
			DialogInterface.OnClickListener {
	
	final MoreActionsListener owner;
	DeleteConfirmListener(MoreActionsListener owner) {
		this.owner = owner;
	}
		
		public void onClick(DialogInterface dialog, int
				id) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new ItemDetailDeleteTask(owner.owner.owner)
						.execute(owner.owner.owner.item.getItemId());
			} else {
				// Execute the task on the API v11+ specific thread pool that
				// runs tasks in parallel.
				new ItemDetailDeleteTask(owner.owner.owner).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						owner.owner.owner.item.getItemId());
			}
		}
	}
