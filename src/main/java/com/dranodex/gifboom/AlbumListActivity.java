/*
 * Picks the title from the album type and places an AlbumListFragment for that type in the content
 * area. The fragment starts the pickers; this screen only sets the return animation.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.os.Bundle;

import com.dranodex.gifboom.fragments.AlbumListFragment;
import com.dranodex.gifboom.model.MediaType;

/**
 * Lists the device's albums of one media type (the "albumtype" extra, a MediaType code); an album
 * opens the matching picker.
 */
public class AlbumListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_main);

		// A missing extra falls back to photos.
		MediaType albumType = MediaType.fromCode(getIntent().getIntExtra(
				"com.dranodex.gifboom.albumtype", MediaType.PHOTOS.getCode()));
		switch (albumType) {
			case VIDEOS:
				setActivityTitle(R.string.select_video);
				break;
			case GIFS:
				setActivityTitle(R.string.select_gif);
				break;
			// Photos, and any other type, get the photo title.
			default:
				setActivityTitle(R.string.select_photos);
				break;
		}

		getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
				AlbumListFragment.newInstance(albumType), "album_list_fragment").commit();
	}

	/**
	 * The pickers are started from the fragment with request code 300; coming back slides the
	 * other way, as in PhotosPickerActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request and result code, including a cancel.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
