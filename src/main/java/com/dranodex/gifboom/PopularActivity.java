/*
 * Shows popular items for a category on a portrait screen with an up arrow. The category
 * parcelable is read from the intent or saved state and passed to PopularFragment, which replaces
 * the content root. The home action finishes the activity.
 */
package com.dranodex.gifboom;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.fragments.PopularFragment;
import com.dranodex.gifboom.model.Category;
import com.dranodex.gifboom.util.IntentUtils;

public class PopularActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Category category = (Category) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.category", getIntent(), savedInstanceState); 
        PopularFragment popularFragment = PopularFragment.newInstance(category);
        getSupportFragmentManager().beginTransaction().
				replace(android.R.id.content, popularFragment, "popular_fragment").commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is consumed and returns true; any other item gets the superclass result.
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}	
}
