/*
 * Hosts the profile editor: sets the edit-profile title and swaps a fresh EditProfileFragment into
 * the content area, tagged "edit_profile_fragment", reading nothing from the intent.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.EditProfileFragment;

public class EditProfileActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_main);
		setActivityTitle(R.string.activity_title_edit_profile);

		EditProfileFragment fragment = new EditProfileFragment();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "edit_profile_fragment").commit();
	}

}
