/*
 * Receives item-upload broadcasts and updates the adapter of the QAFeedFragment it was built for.
 * Each broadcast carries an Item, and its upload state picks the branch. A failed upload marks the
 * copy already in the list, while uploading adds or updates the item with its progress.
 * Configuring updates the listed copy, and completed inserts the item into the list. Every change
 * ends with notifyDataSetChanged so the list redraws.
 */
package com.dranodex.gifboom.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.UploadStatus;

public class UploadReceiver extends BroadcastReceiver {
	final QAFeedFragment fragment;

	public UploadReceiver(QAFeedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.dranodex.gifboom.item_upload")) {
			Item item = intent.getExtras().getParcelable(
					"com.dranodex.gifboom.item");

			// A broadcast without an item is ignored. A failed upload with no listed copy ends the
			// handling here, before the state branches below.
			if (item == null) {
				return;
			} else if (item.getState().isUploadFailed()) {
				Item itemInList = fragment.adapter.findItemById(item.getItemId());
				if (itemInList == null) {
					return;
				} else {
					itemInList.setState(UploadStatus.UPLOAD_FAILED);
					fragment.adapter.notifyDataSetChanged();
				}
			} else {
				// For any state other than failed, the failed mark on the incoming state is
				// cleared before that state is compared below.
				item.getState().clearUploadFailed();
			}

			if (item.getState() == UploadStatus.UPLOADING) {
				Item itemInList = fragment.adapter.findItemById(item.getItemId());
				if (itemInList == null) {
					fragment.adapter.addItem(item);
				} else {
					itemInList.setState(item.getState());
					// The listed copy is used from here on, so the progress lands on the object
					// the adapter is showing.
					item = itemInList;
				}
				// getInt returns 0 when the progress extra is missing.
				int progress = intent.getExtras().getInt(
						"com.dranodex.gifboom.item_upload_progress");
				item.setProgress(progress);
				fragment.adapter.notifyDataSetChanged();
			} else if (item.getState() == UploadStatus.CONFIGURING) {
				Item itemInList = fragment.adapter.findItemById(item.getItemId());
				if (itemInList != null) {
					itemInList.setState(UploadStatus.CONFIGURING);
					fragment.adapter.notifyDataSetChanged();
				}
			} else if (item.getState() == UploadStatus.COMPLETED) {
				// The pinned copy is found through the separate item id extra, not through the
				// incoming item's own id.
				String id = intent
						.getStringExtra("com.dranodex.gifboom.itemid");
				Item existingItem = fragment.adapter.findItemById(id);
				if (existingItem != null) {
					existingItem.setPinned(true);
				}
				// place the item before the first item that is not uploading
				int pos = 0;
				// The first NONE item marks where finished items begin. For states [UPLOADING,
				// UPLOADING, NONE] pos becomes 2; if no NONE item exists, pos stays 0 and the item
				// goes to the top.
				for (int i = 0; i < fragment.adapter.getCount(); i++) {
					Item ithItem = fragment.adapter.getItemAt(i);
					if (ithItem.getState() == UploadStatus.NONE) {
						pos = i;
						break;
					}
				}
				// The state is reset to NONE so that later scans treat the inserted item as an
				// ordinary feed entry.
				item.setState(UploadStatus.NONE);
				fragment.adapter.getResponse().getData().add(pos, item);
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}
}
