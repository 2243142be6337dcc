/*
 * Hosts a single item fragment. The item id comes from an extra or saved state, or else from the
 * last path segment of the intent's data URI. The item type extra decides between ItemFragment and
 * ItemDetailFragment, and the chosen fragment replaces whatever is in the user_feeds container.
 */
package com.dranodex.gifboom;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dranodex.gifboom.fragments.BaseFragment;
import com.dranodex.gifboom.fragments.ItemDetailFragment;
import com.dranodex.gifboom.fragments.ItemFragment;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.IntentUtils;

public class ItemDetailActivity extends BaseActivity {
	private BaseFragment detailFragment;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_user_detail_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String itemId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.itemid",
				getIntent(), savedInstanceState);
		// The fallback runs only when no extra or saved id exists; for example, data ending in
		// "/items/42" yields the id "42".
		if (itemId == null && getIntent().getData() != null) {
			itemId = getIntent().getData().getLastPathSegment();
		}
		String itemType = IntentUtils.getStringOrExtra("com.dranodex.gifboom.itemtype", getIntent(), savedInstanceState);
		if (itemType == AppConfig.ITEM_TYPE_LOG) {
		    detailFragment = ItemFragment.newInstance(itemId);
		} else {
		    detailFragment = ItemDetailFragment.newInstance(itemId);
		}

		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.replace(R.id.user_feeds, detailFragment);
		fTransaction.commit();		
	}
}
