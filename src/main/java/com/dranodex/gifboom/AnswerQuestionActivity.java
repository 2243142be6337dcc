/*
 * Sets the title and places a new AnswerQuestionFragment in the content area; the fragment does
 * the rest.
 */
package com.dranodex.gifboom;

import android.os.Bundle;

import com.dranodex.gifboom.fragments.AnswerQuestionFragment;

/**
 * Hosts AnswerQuestionFragment, which reads the question from this screen's intent extras.
 */
public class AnswerQuestionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content_main);
		setTitleText(R.string.activity_title_answer_question);
		// Runs on every creation, so a recreated screen replaces any restored fragment with a
		// fresh one.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, new AnswerQuestionFragment(),
						"answer_question_fragment").commit();
	}
}
