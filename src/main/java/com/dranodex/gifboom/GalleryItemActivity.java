/*
 * Previews one gallery item: the LocalGalleryItem is read from the intent or saved state under the
 * gallery_item key and passed to GalleryItemFragment.newInstance, whose fragment fills the content
 * area. No null check is made before the fragment is built.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.GalleryItemFragment;
import com.dranodex.gifboom.model.LocalGalleryItem;
import com.dranodex.gifboom.util.IntentUtils;

public class GalleryItemActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.layout_content_main);
		setActivityTitle(R.string.activity_title_gif_preview);

		GalleryItemFragment fragment = GalleryItemFragment.newInstance((LocalGalleryItem) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.gallery_item", getIntent(), savedState));
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "gallery_item_fragment").commit();
	}

}
