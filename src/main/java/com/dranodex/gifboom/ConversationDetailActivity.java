/*
 * Opens the message thread for one conversation, picking how to build the MessagesFragment from
 * what the launch intent or saved state carries: a full Conversation object first, then a
 * conversation id, then a user id resolved through UserCache. The chosen fragment fills the
 * content view, and when none of the three yields a fragment the activity closes itself.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.MessagesFragment;
import com.dranodex.gifboom.model.Conversation;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.UserCache;

public class ConversationDetailActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.layout_content_main);

		MessagesFragment fragment = null;
		Conversation conversation = (Conversation) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.intent.conversation", getIntent(), savedState);
		// Fallback chain: the id branch is tried only when no Conversation was parcelled, and the
		// user branch only when there is no id either; a user missing from the cache leaves
		// fragment null.
		if (conversation == null) {
			String conversationId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.conversation_id", getIntent(), savedState);
			if (conversationId != null) {
				fragment = MessagesFragment.newInstanceForConversationId(conversationId);
			} else {
				String userId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.userid", getIntent(), savedState);
				User user = UserCache.getInstance().getUser(userId);
				if (user != null) {
					fragment = MessagesFragment.newInstanceForUser(user);
				}
			}
		} else {
			fragment = MessagesFragment.newInstanceForConversation(conversation);
		}

		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "message_list_fragment").commit();
		} else {
			finish();
		}
	}

}
