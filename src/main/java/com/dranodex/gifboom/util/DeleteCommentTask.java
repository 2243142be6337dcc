/*
 * Deletes one comment on the server off the UI thread, then updates CommentsArrayAdapter: on
 * success it removes the comment, lowers the item's comment count by one and refreshes; on failure
 * it shows a generic error toast.
 */
package com.dranodex.gifboom.util;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Comment;

class DeleteCommentTask extends AsyncTask<Object, Object, Boolean> {

	private Comment comment;
	final CommentsArrayAdapter  adapter;
	
	DeleteCommentTask(CommentsArrayAdapter adapter) {
		this.adapter = adapter;
	}

	protected void onPreExecute() {

	}

	/**
	 * args[0] must be a Comment whose item has been set, as getView does; any exception, including
	 * a failed server call, yields false.
	 */
	protected Boolean doInBackground(Object... args) {
		try {
			comment = (Comment) args[0];
			ApiClient.deleteComment(comment.getItem().getItemId(),
					comment.getId(), null);

			return true;

		} catch (Exception e) {
			if (AppConfig.warnEnabled)
				Log.e("CommentsArrayAdapter", "Failed to delete comment: ", e);
			return false;
		}
	}

	protected void onPostExecute(Boolean result) {
		onDeleteResult(result);
	}

	protected void onDeleteResult(Boolean success) {
		if (!success) {
			Toast.makeText(adapter.activity, R.string.generic_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			adapter.item.getComments().remove(comment);
			adapter.item.setCommentsCount(adapter.item.getCommentsCount() - 1);
			adapter.notifyDataSetChanged();
		}
	}
}
