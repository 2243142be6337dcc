package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.dranodex.gifboom.model.User;

	/**
	 * Toggles the like. A logged-out user gets the login prompt. Otherwise the current isLikedByMe
	 * value picks ItemDetailUnlikeTask or ItemDetailLikeTask. Assumes owner.item is loaded.
	 */
	class LikeClickListener implements android.view.View.OnClickListener {

		final ItemDetailFragment owner;
		LikeClickListener(ItemDetailFragment owner) {
		
			this.owner = owner;
		}
		
		public void onClick(View view) {
			if (!User.isLoggedIn()) {
				owner.promptLogin();
			} else if (owner.item.isLikedByMe()) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new ItemDetailUnlikeTask(owner).execute(owner.item.getItemId());
				} else {
					// Execute the task on the API v11+ specific thread pool that
					// runs tasks in parallel.
					new ItemDetailUnlikeTask(owner).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, owner.item
									.getItemId());
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new ItemDetailLikeTask(owner).execute(owner.item
							.getItemId());
				} else {
					// Execute the task on the API v11+ specific thread pool that
					// runs tasks in parallel.
				    new ItemDetailLikeTask(owner).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, owner.item
									.getItemId());
				}
			}
			
		}
	}
