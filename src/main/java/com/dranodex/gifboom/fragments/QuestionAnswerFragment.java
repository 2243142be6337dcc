/*
 * Hosts two tabs for a user's questions: a queue of pending questions and a feed of published
 * answers. It also has a button that asks others for questions by email or SMS. Each tab button
 * swaps in a new QuestionQueueFragment or QAFeedFragment built for userId, and onCreateView clicks
 * the queue tab so it shows first. userId is read in onCreate from the arguments that newInstance
 * sets, so the fragment has to be created through newInstance or given the same key. The request
 * button opens a chooser dialog, and the choice made there launches either an email or an SMS
 * compose screen.
 */
package com.dranodex.gifboom.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.widget.TabControlButton;

import org.holoeverywhere.LayoutInflater;

public class QuestionAnswerFragment extends BaseFragment {
	
	private static int counter = 0;
	private View rootView;
    private LayoutInflater inflater;
	String userId;
	
	private final String tag = "QuestionAnswerFragment";
	private final String questionLabel = "Question";
	private final String publishedLabel = "Published";
	
	protected TabControlButton queueButton;
	protected TabControlButton publishedButton;
	private ViewGroup emptyView;
	private Button requestButton;

	
	/**
	 * The list position picks the client: 0 sends email and 1 sends SMS. The dialog is dismissed
	 * before the compose screen is launched.
	 */
	final void showClientDialog () {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose message client");
		builder.setCancelable(true);

		CharSequence[] items = new CharSequence[]{"Email", "SMS"};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					sendEmail();
					break;
				case 1:
					sendSms();
					break;
				default:
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Distinct request codes are passed to startActivityForResult for the email and SMS launches.
	 */
	static final int REQUEST_EMAIL_CLIENT = 1001; 
	static final int REQUEST_TEXT_CLIENT = 1002; 
	
	final void sendEmail () {
		Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendEmailIntent.setType("plain/text");
		String subject = "From Sample App";
		sendEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		String emailText = "From Sample App";
		
		sendEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
		// The chooser lets the user pick among the apps that handle ACTION_SEND instead of going
		// to a default one.
		startActivityForResult(Intent.createChooser(sendEmailIntent, "Please choose email client"), REQUEST_EMAIL_CLIENT);
	}
	
	public static QuestionAnswerFragment newInstance(String userId) {
		QuestionAnswerFragment fragment = new QuestionAnswerFragment();
		Bundle args = new Bundle();
		args.putString("com.dranodex.gifboom.userid", userId);
		fragment.setArguments(args);
		return fragment;
	}
	
	final void sendSms () {
		// The "smsto:" URI carries no recipient, and the "sms_body" extra supplies the prefilled
		// message text.
		Uri smsUri = Uri.parse("smsto:");
		Intent sendSmsIntent = new Intent(Intent.ACTION_VIEW,smsUri);
		sendSmsIntent.putExtra("sms_body", "Sample App");
		sendSmsIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendSmsIntent, REQUEST_TEXT_CLIENT);
	}
	
	/**
	 * A tab is selected by simulating its click, so it goes through the same fragment replacement
	 * as a user tap. Any other value does nothing.
	 */
	public void selectTab(String tab) {
		if (tab == "published") {
			publishedButton.performClick();
		} else if (tab == "queue"){
			queueButton.performClick();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getArguments().getString("com.dranodex.gifboom.userid");
	}

	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.fragment_questionanswer, container, false);
        
        queueButton = (TabControlButton)rootView.findViewById(R.id.queue_button);
        publishedButton = (TabControlButton)rootView.findViewById(R.id.published_button);
        requestButton = (Button)rootView.findViewById(R.id.requestQuestion_button);
		emptyView = (ViewGroup)rootView.findViewById(R.id.no_qa_items_view);
        
        queueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click builds a fresh fragment, and replace drops whatever was shown before;
				// the tags tell the queue and feed fragments apart.
				QuestionQueueFragment f = QuestionQueueFragment.newInstance(userId);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(android.R.attr.theme, f, "questionFragment");
				transaction.commit();
			}
		});
        
        publishedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QAFeedFragment f = QAFeedFragment.newInstance(userId);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(android.R.attr.theme, f, "qaFragment");
				transaction.commit();
			}
		});

        requestButton.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) { 
                showClientDialog();
            } 
        });
        // select queue as default
        queueButton.performClick();
        return rootView;
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
}
