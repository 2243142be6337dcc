/*
 * Shows the conversation list by placing a new ConversationListFragment in the content area under
 * the tag "conversation_list_fragment", reading nothing from the intent.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.ConversationListFragment;

public class ConversationsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.layout_content_main);
		ConversationListFragment fragment = new ConversationListFragment();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "conversation_list_fragment").commit();
	}

}
