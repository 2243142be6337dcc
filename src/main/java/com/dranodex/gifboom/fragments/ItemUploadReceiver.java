/*
 * Turns upload broadcasts into changes to the adapter of HomeFeedFragment. The incoming item's
 * state picks the path. A failed upload marks the matching row, UPLOADING adds or updates a row
 * with its progress, and CONFIGURING updates an existing row. COMPLETED pins the posted row and
 * inserts the finished item. Each path calls notifyDataSetChanged so the list redraws.
 */
package com.dranodex.gifboom.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.UploadStatus;

public class ItemUploadReceiver extends BroadcastReceiver {
    final HomeFeedFragment feedFragment;

    public ItemUploadReceiver(HomeFeedFragment feedFragment) {
        this.feedFragment = feedFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dranodex.gifboom.item_upload")) {
            Item item = intent.getExtras().getParcelable("com.dranodex.gifboom.item");
            if (item != null) {
                // A failure for an item not in the adapter is dropped entirely, returning before
                // any of the state checks below.
                if (item.getState().isUploadFailed()) {
                    Item existingItem = feedFragment.adapter.findItemById(item.getItemId());
                    if (existingItem == null) {
                        return;
                    }

                    existingItem.setState(UploadStatus.UPLOAD_FAILED);
                    feedFragment.adapter.notifyDataSetChanged();
                } else {
                    // Other updates clear the failed flag on the incoming state before it is
                    // compared below.
                    item.getState().clearUploadFailed();
                }

                // A row is added if none matches the id, otherwise the existing row is updated. A
                // missing progress extra reads as 0 through getInt.
                if (item.getState() == UploadStatus.UPLOADING) {
                    // The item started uploading - attach it to the feed
                    Item existingItem = feedFragment.adapter.findItemById(item.getItemId());
                    if (existingItem == null) {
                        feedFragment.adapter.addItem(item);
                    } else {
                        existingItem.setState(item.getState());
                        // Switching to the adapter's instance makes the progress below land on the
                        // row the list shows.
                        item = existingItem;
                    }

                    // Update the progress
                    item.setProgress(intent.getExtras().getInt(
                            "com.dranodex.gifboom.item_upload_progress"));
                    feedFragment.adapter.notifyDataSetChanged();

                } else if (item.getState() == UploadStatus.CONFIGURING) {
                    Item existingItem = feedFragment.adapter.findItemById(item.getItemId());
                    if (existingItem != null) {
                        existingItem.setState(UploadStatus.CONFIGURING);
                        feedFragment.adapter.notifyDataSetChanged();
                    }
                } else if (item.getState() == UploadStatus.COMPLETED) {
                    // Pin the item with the posted id and insert the finished
                    // item before the first item without an upload state
                    String postId = intent.getStringExtra("com.dranodex.gifboom.itemid");
                    // The row to pin is looked up by the posted id from the intent, not by the
                    // item's own id.
                    Item existingItem = feedFragment.adapter.findItemById(postId);
                    if (existingItem != null) {
                        existingItem.setPinned(true);
                    }

                    // This finds the first row whose state is NONE, and index stays 0 if there is
                    // none. Example: rows [UPLOADING, UPLOADING, NONE] give index 2, so the
                    // finished item sits just below the uploads still running.
                    final int count = feedFragment.adapter.getCount();
                    int index = 0;
                    for (int i = 0; i < count; i++) {
                        Item existing = (Item) feedFragment.adapter.getItem(i);
                        if (existing.getState() == UploadStatus.NONE) {
                            index = i;
                            break;
                        }
                    }

                    item.setState(UploadStatus.NONE);
                    // The item is inserted straight into the response data at the computed
                    // position rather than through addItem.
                    feedFragment.adapter.getResponse().getData().add(index, item);
                    feedFragment.adapter.notifyDataSetChanged();

                }
            }
        }
    }
}
