/*
 * Opens the poster's profile when the item header is tapped, offering a choice between two
 * profiles for a rebroadcast by someone else.
 */
package com.dranodex.gifboom.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.UserDetailActivity;

	// profile clicked

	class ProfileClickListener implements
			android.view.View.OnClickListener {
	
	final ItemDetailFragment owner;
	ProfileClickListener(ItemDetailFragment owner) {
		
		this.owner= owner;
	}
		
		public void onClick(View v) {
			// Taps before the item loads are ignored.
			if (owner.item == null) {
				return;
			}

			// The chooser appears only for a rebroadcast whose original poster's username differs
			// from the rebroadcaster's; a user rebooming their own item goes straight to the
			// profile.
			boolean showChooser = owner.item.isRebroadcast()
					&& !owner.item.getOriginal().getUser().getUsername().equals(
							owner.item.getUser().getUsername());

			if (showChooser) {
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
				builder.setTitle(R.string.view_profile);

				CharSequence[] choices = new CharSequence[] {
						"@" + owner.item.getUser().getUsername(),
						"@" + owner.item.getOriginal().getUser().getUsername() };

				builder.setItems(choices, new ProfileChoiceListener(this));
				builder.create().show();
			} else {
				Intent i = new Intent(owner.getActivity(),
						UserDetailActivity.class);
				i.putExtra("com.dranodex.gifboom.userid", owner.item.getUser().getId());
				owner.getActivity().startActivity(i);
			}
		}
	}
