/*
 * Opens UserDetailActivity for the profile picked in the rebroadcast chooser: position 0 is the
 * rebroadcasting user and position 1 the original poster, matching the choice order
 * ProfileClickListener builds.
 */
package com.dranodex.gifboom.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.dranodex.gifboom.UserDetailActivity;

	class ProfileChoiceListener implements
			DialogInterface.OnClickListener {
	
	final ProfileClickListener owner;
	ProfileChoiceListener(ProfileClickListener owner) {
		this.owner = owner;
		
	}
		
		public void onClick(DialogInterface dialog,
				int which) {
			if (which == 0) {
				Intent i = new Intent(owner.owner.getActivity(),
						UserDetailActivity.class);
				i.putExtra("com.dranodex.gifboom.userid", owner.owner.item.getUser().getId());
				// Starts from the fragment's activity, so the fragment must still be attached.
				owner.owner.getActivity().startActivity(i);
			} else if (which == 1) {
				Intent i = new Intent(owner.owner.getActivity(),
						UserDetailActivity.class);
				i.putExtra("com.dranodex.gifboom.userid", owner.owner.item.getOriginal()
						.getUser().getId());
				owner.owner.getActivity().startActivity(i);
			}
		}
	}
