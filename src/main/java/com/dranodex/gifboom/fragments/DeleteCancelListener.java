/*
 * The No button of the delete confirmation: it only cancels the dialog, so nothing is deleted.
 */
package com.dranodex.gifboom.fragments;

import android.content.DialogInterface;

	class DeleteCancelListener implements
			DialogInterface.OnClickListener {
	
	final MoreActionsListener owner;
	DeleteCancelListener(MoreActionsListener owner) {
		this.owner = owner;
	}
		
		public void onClick(DialogInterface dialog,
				int id) {
			dialog.cancel();
		}
	}
