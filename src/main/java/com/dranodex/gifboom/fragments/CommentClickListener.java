/*
 * Opens the comments screen for the shown item when the comment button is tapped.
 */
package com.dranodex.gifboom.fragments;

import android.view.View;

	class CommentClickListener implements
			android.view.View.OnClickListener {

		final ItemDetailFragment owner;
		CommentClickListener(ItemDetailFragment owner) {
			
			this.owner = owner;
		}
		
		public void onClick(View view) {
			owner.openComments();

		}
	}
