/*
 * Carries out the choice picked in the more-actions list, reaching the fragment through
 * owner.owner. Position 0 copies a short link built from the item code and confirms with a toast.
 * Position 1 starts ItemDetailFlagTask for a logged-in user. Position 2 opens a yes/no
 * confirmation whose buttons are DeleteConfirmListener and DeleteCancelListener.
 */
package com.dranodex.gifboom.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.User;

	class MoreActionsListener implements
			DialogInterface.OnClickListener {
	
	final MoreClickListener owner;
	MoreActionsListener(MoreClickListener owner) {
		this.owner = owner;
	}
		
		public void onClick(DialogInterface dialog, int
				which) {
			// which is the tapped row's position in the array MoreClickListener gave to setItems,
			// so reordering that array changes the action.
			if (which == 0) {
				// copy short url
				ClipboardManager clipboard = (ClipboardManager) owner.owner
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText("http://www.shortlinks.example/x/" + owner.owner.item.getCode());
				// Uses the application context, so the toast does not depend on the fragment's
				// activity.
				Toast.makeText(App.getAppContext(),
						R.string.item_url_copied, Toast.LENGTH_SHORT).show();
			} else if (which == 1) {
				// flag
				if (User.isLoggedIn()) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new ItemDetailFlagTask(owner.owner)
								.execute(owner.owner.item.getItemId());
					} else {
						// Execute the task on the API v11+ specific thread pool that
						// runs tasks in parallel.
						new ItemDetailFlagTask(owner.owner)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										owner.owner.item.getItemId());
					}
				}
			} else if (which == 2) {
				// delete
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner.activity);
				builder.setMessage(R.string.delete_item_confirmation);
				builder.setPositiveButton(
						android.R.string.yes, new DeleteConfirmListener(
								this));
				builder.setNegativeButton(
						android.R.string.no, new DeleteCancelListener(this));

				// Stored on the fragment so onDestroy dismisses it if it is still showing.
				owner.owner.deleteDialog = builder.create();
				owner.owner.deleteDialog.show();

			}
		}
	}
