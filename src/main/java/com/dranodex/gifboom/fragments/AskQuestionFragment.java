/*
 * Builds the ask-a-question form. It inflates the layout and pre-fills the recipients field from a
 * user alias extra in the launching activity's intent. The anonymous checkbox and its hint are
 * shown, already checked, only when the current user allows anonymous asking. The input fields are
 * package-visible so AskQuestionClickListener can read them when submit is pressed.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.User;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class AskQuestionFragment extends BaseFragment {
	private org.holoeverywhere.widget.Button submitButton;
	private LayoutInflater inflater;
	EditText usersInput;
	EditText bodyInput;
	CheckBox anonymousCheckBox;
	private TextView anonymousHint;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		View view = this.inflater.inflate(R.layout.activity_ask_question,
				container, false);
		User currentUser = User.getCurrentUser();

		usersInput = (EditText) view.findViewById(R.id.text_users);
		Activity activity = getActivity();
		Intent intent = activity.getIntent();
		// The alias extra is optional and a null value is skipped. QAFeedAddListener passes an
		// empty string, which leaves the field blank.
		if (intent.getExtras() != null
				&& intent.getExtras().containsKey(
						"com.dranodex.gifboom.user.alias")) {
			String userAlias = intent.getExtras().getString(
					"com.dranodex.gifboom.user.alias");
			if (userAlias != null) {
				usersInput.setText(userAlias);
			}
		}

		bodyInput = (EditText) view.findViewById(R.id.text_body);
		anonymousCheckBox = (CheckBox) view
				.findViewById(R.id.checkbox_anonymous);
		anonymousHint = (TextView) view
				.findViewById(R.id.checkbox_anonymous_hint);
		submitButton = (org.holoeverywhere.widget.Button) view.findViewById(R.id.ask_question_button);
		// currentUser is used without a null check, so a signed-in user must exist when this view
		// is built.
		if (!currentUser.isAnonymousAsk()) {
			anonymousCheckBox.setVisibility(View.GONE);
			anonymousHint.setVisibility(View.GONE);
		} else {
			anonymousCheckBox.setVisibility(View.VISIBLE);
			anonymousHint.setVisibility(View.VISIBLE);
			anonymousCheckBox.setChecked(true);
		}

		// The listener is attached only after all the fields it reads are assigned.
		submitButton.setOnClickListener(new AskQuestionClickListener(this));

		return view;
	}

}
