/*
 * Opens the more-actions list for the item, or prompts login when the user is logged out.
 */
package com.dranodex.gifboom.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.User;

	class MoreClickListener implements
			android.view.View.OnClickListener {

		final ItemDetailFragment owner;
		MoreClickListener(ItemDetailFragment owner) {
			this.owner = owner;
		}
		
		public void onClick(View view) {
			if (!User.isLoggedIn()) {
				owner.promptLogin();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						owner.activity);
				builder.setTitle(R.string.more_actions);

				DialogInterface.OnClickListener listener = new MoreActionsListener(this);

				// The current user's own item gets qa_more_actions_owner and every other item gets
				// qa_more_actions; both share MoreActionsListener, which acts on row positions.
				if (User.isLoggedIn()
						&& User.getCurrentUser().getId().equals(
								owner.item.getUser().getId())) {
					builder.setItems(R.array.qa_more_actions_owner, listener);
				} else {
					builder.setItems(R.array.qa_more_actions, listener);
				}

				// Kept on the fragment so onDestroy can dismiss it.
				owner.moreActionsDialog = builder.create();
				owner.moreActionsDialog.show();
			}

		}
	}
