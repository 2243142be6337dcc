/*
 * Shows a question passed in through the hosting activity's intent and lets the user post an
 * answer to it. onCreateView reads the item id, asker name and question text from the intent
 * extras, fills the question view, and wires the answer button. The button hands the item id and
 * the typed text to an AnswerQuestionTask. That task also reads itemId back from this fragment, so
 * the field has to be set here before any click can happen.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.util.TextLinkUtils;
import com.dranodex.gifboom.util.Utils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class AnswerQuestionFragment extends BaseFragment {
    private LayoutInflater inflater;
	private TextView questionBody;
    EditText answerBody;
    private Button answerButton;
	String itemId;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
        View view = this.inflater.inflate(R.layout.activity_answer_question, container, false);
		Intent intent = getActivity().getIntent();
		// getExtras() is used without a null check, so the activity must always be started with
		// these extras present.
		itemId = intent.getExtras().getString("com.dranodex.gifboom.itemid");
		String userName = intent.getExtras().getString("com.dranodex.gifboom.userid");
		String questionText = intent.getExtras().getString("com.dranodex.gifboom.question.body");

		// The "@name" suffix is added only for a non-empty user name, e.g. question "Why?" from
		// "bob" is shown as "Why? @bob".
		String suffix = "";
		if (userName != null && !userName.equals("")) {
			suffix = " @" + userName;
		}
		String questionWithSuffix = questionText + suffix;
        
		answerBody = (EditText) view.findViewById(R.id.text_body);
		questionBody = (TextView)view.findViewById(R.id.question_body_textView);
		// With no question text the whole question view is hidden instead of showing an empty or
		// "null" line.
		if (questionText == null || questionText.equals("") ) {
			questionBody.setVisibility(View.GONE);
		}
		else {
			questionBody.setVisibility(View.VISIBLE);
			questionBody.setText(questionWithSuffix);
			TextLinkUtils.linkify(questionBody);
		}

		answerButton = (Button) view.findViewById(R.id.answer_question_button);
		answerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.logFlurryEvent("Answer_Question");
				String body = answerBody.getText().toString();
				// Before Honeycomb, execute already runs tasks on a pool; later releases run them
				// one after another unless an executor is named, so the thread pool executor is
				// passed explicitly there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new AnswerQuestionTask(AnswerQuestionFragment.this).execute(new String[]{itemId, body});
				} else {
					new AnswerQuestionTask(AnswerQuestionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{itemId, body});
				}
			}
		});
    	
    	return view;
	}
    
}
