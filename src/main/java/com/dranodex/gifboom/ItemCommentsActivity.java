/*
 * Shows an item's comments in a list and posts new ones. onCreate resolves the item id from the
 * intent or saved state, looks the item up in ItemCache and hands it to CommentsArrayAdapter. The
 * send button calls sendComment, which checks login and input before starting CommentPostTask off
 * the main thread. prefillCommentText lets other code seed the input box, and onSaveInstanceState
 * stores the item id under the same key that onCreate reads back.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.CommentsArrayAdapter;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.ItemCache;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

public class ItemCommentsActivity extends BaseActivity {

	EditText commentEditText;
	Button sendButton;
	private ListView commentList;
	CommentsArrayAdapter commentAdapter;
	Item item;

	/**
	 * A logged-out user is sent to promptLogin and nothing is posted. An empty comment, or an item
	 * that was not found in the cache, shows a toast instead.
	 */
	final void sendComment() {
		if (!User.isLoggedIn()) {
			promptLogin();
		} else {
			String comment = commentEditText.getText().toString();
			if (comment.length() == 0 || item == null) {
				Toast.makeText(this, R.string.error_no_comment_text, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// From Honeycomb on, plain execute() runs tasks one at a time on a serial executor, so
			// the thread pool executor is named explicitly there; older versions call execute().
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new CommentPostTask(this).execute(comment);
			} else {
				new CommentPostTask(this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, comment);
			}
		}
	}

	/**
	 * Puts the cursor after the text and focuses the field before asking the input method to show
	 * the keyboard for it, so the user can keep typing at once.
	 */
	public void prefillCommentText(String text) {
		commentEditText.setText(text);
		commentEditText.setSelection(text.length());
		commentEditText.requestFocus();
		InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(commentEditText, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login started with the adapter's request code refreshes the list rows;
		// other results are ignored.
		if (requestCode == CommentsArrayAdapter.REQUEST_CODE_LOGIN_TO_COMMENT
				&& resultCode == RESULT_OK) {
			commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_comments);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String itemId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.itemid",
				getIntent(), savedInstanceState);
		// This is null when the id is missing or not cached; the adapter then receives a null item
		// and sendComment refuses to post.
		item = ItemCache.getInstance().getItem(itemId);
		commentEditText = (EditText) findViewById(R.id.comment_editText);
		sendButton = (Button) findViewById(R.id.comment_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});

		commentList = (ListView) findViewById(R.id.comments_listView);
		commentAdapter = new CommentsArrayAdapter(this, R.layout.comment_row, item);
		commentList.setAdapter(commentAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// With no item nothing is written, so a recreated activity falls back to the id in the
		// intent.
		if (item != null) {
			outState.putString("com.dranodex.gifboom.itemid", item.getItemId());
		}
		super.onSaveInstanceState(outState);
	}
}
