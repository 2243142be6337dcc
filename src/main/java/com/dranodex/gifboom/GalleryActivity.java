/*
 * Shows the local GIF gallery: sets the gallery title and places a new LocalGalleryFragment in the
 * content area under the tag "gallery_fragment".
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.LocalGalleryFragment;

public class GalleryActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.layout_content_main);
        setActivityTitle(R.string.activity_title_gifs_gallery);

        LocalGalleryFragment fragment = new LocalGalleryFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "gallery_fragment").commit();
    }


}
