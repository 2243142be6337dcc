/*
 * Shows a question-and-answer list for one user and puts an add button in the action bar that
 * opens AskQuestionActivity for a result. The user id comes from an extra, from saved state or
 * from the last path segment of the launching URI. When the ask screen returns under request code
 * 0, the list fragment is switched to its "published" tab.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.dranodex.gifboom.fragments.QuestionAnswerFragment;
import com.dranodex.gifboom.util.IntentUtils;

public class QuestionAnswerActivity extends BaseActivity {
	/**
	 * Created in onCreate and read again in onActivityResult to change the shown tab.
	 */
	private QuestionAnswerFragment listFragment;
	private ImageButton addButton;
	private String userId;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 0, the code the add button uses, is handled; results under any other code get
		// no handling here, not even the base class call.
		if (requestCode == 0) {
			super.onActivityResult(requestCode, resultCode, data);
			listFragment.selectTab("published");
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_content_main);
        setTitleText(R.string.activity_title_question);
        
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_add_qa_view, null);
        addButton = (ImageButton)actionBarView.findViewById(R.id.add_qa_button);
  	  
        addButton.setOnClickListener(new View.OnClickListener() {
      	  public void onClick(View v) {
      		  Intent intent = new Intent(QuestionAnswerActivity.this, AskQuestionActivity.class);
      		  startActivityForResult(intent, 0);
      	  }
        });
        getSupportActionBar().setCustomView(actionBarView);
        
    	// The extra or saved value takes precedence; a data URI ending in "/42" supplies "42" only
    	// when neither exists, and userId stays null if there is no URI either.
    	userId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.userid", getIntent(), savedInstanceState);
    	if(userId == null && getIntent().getData() != null) {
    		userId = getIntent().getData().getLastPathSegment();
    	}
    	
    	listFragment = QuestionAnswerFragment.newInstance(userId);
    	
        // Replaces whatever sits in the content area, so a recreated activity shows one list
        // fragment, not two.
        getSupportFragmentManager().beginTransaction().
            replace(android.R.id.content, listFragment,
            "questionanswer_list_fragment").commit();
    }
}
