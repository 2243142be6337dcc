package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.dranodex.gifboom.model.User;

	/**
	 * Toggles the like. A logged-out user gets the login prompt. Otherwise the current isLikedByMe
	 * value picks UnlikeItemTask2 or LikeItemTask2. Assumes owner.item is loaded.
	 */
	class LikeClickListener implements android.view.View.OnClickListener {

		final ItemDetailFragment owner;
		LikeClickListener(ItemDetailFragment owner) {
		
			this.owner = owner;
		}
		
		public void onClick(View paramView) {
			if (!User.isLoggedIn()) {
				owner.promptLogin();
			} else if (owner.item.isLikedByMe()) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new UnlikeItemTask2(owner).execute(owner.item.getItemId());
				} else {
					// Execute the task on the API v11+ specific thread pool that
					// runs tasks in parallel.
					new UnlikeItemTask2(owner).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, owner.item
									.getItemId());
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new LikeItemTask2(owner).execute(owner.item
							.getItemId());
				} else {
					// Execute the task on the API v11+ specific thread pool that
					// runs tasks in parallel.
				    new LikeItemTask2(owner).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, owner.item
									.getItemId());
				}
			}
			
		}
	}
