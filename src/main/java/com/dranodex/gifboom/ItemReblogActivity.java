/*
 * Lets the user reblog a cached item with an optional note. onCreate resolves the item id and
 * fetches the item from ItemCache. If the item is found, it fills in the username, a shortened
 * body and a thumbnail loaded by Universal Image Loader. The reblog button then logs an analytics
 * event and starts ReblogTask with the item id and the note text as its two arguments.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.ItemCache;
import com.dranodex.gifboom.util.TextLinkUtils;
import com.dranodex.gifboom.util.Utils;

import org.holoeverywhere.widget.EditText;

public class ItemReblogActivity extends BaseActivity {

	Button reblogButton;
	EditText reblogEditText;
	private TextView itemText;
	private TextView usernameView;
	private ImageView thumbnailView;
	Item item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_item_reblog_activity);
		setActivityTitle(R.string.activity_title_reboom);

		reblogButton = (Button) findViewById(R.id.item_reblog_button);
		reblogEditText = (EditText) findViewById(R.id.item_reblog_editText);
		itemText = (TextView) findViewById(R.id.item_reblog_text);
		usernameView = (TextView) findViewById(R.id.item_reblog_username);
		thumbnailView = (ImageView) findViewById(R.id.item_reblog_thumbnail);

		String itemId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.itemid",
				getIntent(), savedInstanceState);
		item = ItemCache.getInstance().getItem(itemId);
		// When the item is not cached, the views stay empty and the button gets no listener, so
		// tapping it does nothing.
		if (item != null) {
			usernameView.setText(item.getUser().getUsername());
			// TextLinkUtils.truncate cuts the body with a limit of 100.
			itemText.setText(TextLinkUtils.truncate(item.getBody(), 100));
			ImageLoader.getInstance().displayImage(item.getMediaUrl(),
					thumbnailView);

			reblogButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.logFlurryEvent("ItemReblog_Reblog");
					// Both branches pass the same parameters; only the executor differs, and the
					// thread pool is used from Honeycomb on so the task is not queued behind other
					// AsyncTasks.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new ReblogTask(ItemReblogActivity.this).execute(
								item.getItemId(),
								reblogEditText.getText().toString());
					} else {
						new ReblogTask(ItemReblogActivity.this)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										item.getItemId(), reblogEditText
												.getText().toString());
					}
				}
			});
		}
	}

}
