/*
 * Applies upload broadcasts to QuestionQueueFragment's list. An item is added the first time it
 * reports UPLOADING, and its state and progress follow later broadcasts. On COMPLETED, the
 * received item is reset to NONE and inserted ahead of the settled rows. Every change ends with
 * notifyDataSetChanged so the list redraws. The receiver reads the fragment's adapter and
 * requestButton directly, so both must exist when a broadcast arrives.
 */
package com.dranodex.gifboom.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.UploadStatus;

/**
 * Receives item upload broadcasts and takes action to display upload
 * progress.
 */
public class QuestionQueueUploadReceiver extends BroadcastReceiver {

	final QuestionQueueFragment feed;

	public QuestionQueueUploadReceiver(QuestionQueueFragment feed) {
		this.feed = feed;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Handles only item_upload broadcasts that carry an Item. Any such broadcast hides the
		// request button.
		if (intent.getAction().equals(
				"com.dranodex.gifboom.item_upload")) {
			// intent.getExtras() is dereferenced with no check, so the broadcast must carry
			// extras.
			Item uploadingItem = intent.getExtras().getParcelable(
					"com.dranodex.gifboom.item");
			if (uploadingItem != null) {
				feed.requestButton.setVisibility(View.GONE);

				// A failed upload marks the matching listed item, and processing stops if there is
				// none. Otherwise the failure flag is cleared on the received state before the
				// state checks below.
				if (uploadingItem.getState().isUploadFailed()) {
					Item itemInList = feed.adapter
							.getItemById(uploadingItem.getItemId());
					if (itemInList == null) {
						return;
					}
					// The listed item is given UPLOAD_FAILED as its whole state, rather than
					// taking the received state.
					itemInList.setState(UploadStatus.UPLOAD_FAILED);
					feed.adapter.notifyDataSetChanged();
				}
				// clear failure flag
				else {
					uploadingItem.getState().clearUploadFailed();
				}
				// UPLOADING adds the item the first time it is seen, then sets its progress from
				// the progress extra, which is 0 when absent.
				if (uploadingItem.getState() == UploadStatus.UPLOADING) {
					Item itemInList = feed.adapter.getItemById(uploadingItem
							.getItemId());
					if (itemInList == null) {
						// addItem is used here, while the COMPLETED branch inserts straight into
						// the list response's data.
						feed.adapter.addItem(uploadingItem);
						itemInList = uploadingItem;
					} else {
						itemInList.setState(uploadingItem.getState());
					}

					itemInList.setProgress(intent.getExtras().getInt(
							"com.dranodex.gifboom.item_upload_progress"));
					feed.adapter.notifyDataSetChanged();
				} else if (uploadingItem.getState() == UploadStatus.CONFIGURING) {
					Item itemInList = feed.adapter.getItemById(uploadingItem
							.getItemId());
					// A CONFIGURING broadcast for an item that is not in the list is ignored.
					if (itemInList != null) {
						itemInList.setState(UploadStatus.CONFIGURING);
						feed.adapter.notifyDataSetChanged();
					}
				} else if (uploadingItem.getState() == UploadStatus.COMPLETED) {
					// COMPLETED pins the item named by the itemid extra. The uploaded item is then
					// reset to NONE and inserted.
					String itemId = intent
							.getStringExtra("com.dranodex.gifboom.itemid");
					Item item = feed.adapter.getItemById(itemId);
					// An id with no listed item only skips the pinning, and insertion still goes
					// ahead.
					if (item != null)
						item.setPinned(true);
					// insert before the first item that is not being uploaded
					int insertPosition = 0;
					// Finds the first settled row. Example: states UPLOADING, UPLOADING, NONE give
					// index 2. With no NONE row, the index stays 0.
					for (int i = 0; i < feed.adapter.getCount(); i++)
						if (feed.adapter.getItemAt(i).getState() == UploadStatus.NONE) {
							insertPosition = i;
							break;
						}
					// The state is reset before insertion, so the inserted row counts as settled
					// in the next COMPLETED search.
					uploadingItem.setState(UploadStatus.NONE);
					feed.adapter.getListResponse().getData()
							.add(insertPosition, uploadingItem);
					feed.adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
