/*
 * Posts a comment on the current item off the main thread and shows the result in
 * ItemCommentsActivity. The send button is disabled during the request. Afterwards the returned
 * comment is added to the item, or an error toast is shown.
 */
package com.dranodex.gifboom;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Comment;
import com.dranodex.gifboom.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

class CommentPostTask extends AsyncTask<String, Void, Comment> {

    final ItemCommentsActivity activity;
    CommentPostTask(ItemCommentsActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The comment text must be in params[0]. Any exception, from the request or from reading
     * activity.item, is logged when warnings are on and becomes a null result, which
     * onCommentPosted treats as failure.
     */
    protected Comment postComment(String... params) {
        Comment comment = null;
        try {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("comment[body]", params[0]);
            comment = ApiClient.postComment(activity.item.getId(), map);
        } catch (final Exception e) {
            if (AppConfig.warnEnabled) {
                Log.e("ItemCommentsActivity", "Failed to comment: ", e);
            }
            comment = null;
        }
        return comment;
    }

    protected void onCommentPosted(Comment comment) {
        activity.sendButton.setEnabled(true);
        activity.sendButton.setText(R.string.send);
        // On success the local list and count are updated in place without refetching, e.g. a
        // count of 4 becomes 5, and the input field is cleared.
        if ((comment != null) && (activity.item != null)) {
            activity.commentEditText.setText("");
            activity.item.getComments().add(comment);
            activity.item.setCommentCount(activity.item.getCommentCount() + 1);
            activity.commentAdapter.notifyDataSetChanged();
            activity.item.notifyChanged(activity, true);
            new com.b.a.a_2(App.getAppContext()).c(false);
        } else {
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        activity.sendButton.setEnabled(false);
        activity.sendButton.setText(R.string.sending);
    }

    @Override
    protected Comment doInBackground(String... params) {
       return postComment(params);
    }

    @Override
    protected void onPostExecute(Comment comment) {
        onCommentPosted(comment);
    }
}
