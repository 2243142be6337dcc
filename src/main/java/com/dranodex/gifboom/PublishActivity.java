/*
 * Fullscreen host for PublishFragment. The item parcelable comes from the intent or saved state
 * and is passed to the fragment placed in the layout_content_main container. onSaveInstanceState
 * writes the item back under the same key when it is non-null.
 */
package com.dranodex.gifboom;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dranodex.gifboom.fragments.PublishFragment;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.IntentUtils;

public class PublishActivity extends BaseActivity {

	private Item item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title removal and the fullscreen flag must be requested before setContentView adds
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_publish_activity);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		item = (Item) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.item",
				getIntent(), savedInstanceState);
		PublishFragment publishFragment = PublishFragment.newInstance(item);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_content_main, publishFragment, "publish_fragment")
				.commit();				
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null item is not saved, so recreation falls back to the intent extra.
		if (item != null) {
			outState.putParcelable("com.dranodex.gifboom.item", item);
		}

	}
}
