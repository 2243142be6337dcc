/*
 * Screen for asking a question: it sets the main content layout and title, then shows an
 * AskQuestionFragment, tagged "question_input_fragment", in place of the content view.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.AskQuestionFragment;

public class AskQuestionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_main);
		setTitleText(R.string.activity_title_ask_question);
		AskQuestionFragment fragment = new AskQuestionFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, fragment,
						"question_input_fragment").commit();
	}

}
