/*
 * Opens FriendListActivity when the likes count is tapped, passing the item's id along with a
 * search_user extra; the fragment's item must be loaded first.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.view.View;

import com.dranodex.gifboom.FriendListActivity;

	class LikersClickListener implements
			android.view.View.OnClickListener {
	 final ItemDetailFragment owner;
	 LikersClickListener(ItemDetailFragment owner) {
		this.owner = owner;
	}
		public void onClick(View view) {
			Intent intent = new Intent(owner.activity,
					FriendListActivity.class);
			intent.putExtra("com.dranodex.gifboom.search_user", 6);

			intent.putExtra("com.dranodex.gifboom.itemid", owner.item.getItemId());

			owner.startActivity(intent);
		}
	}
