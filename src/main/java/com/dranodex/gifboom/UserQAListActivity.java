/*
 * Shows a user's question-and-answer feed through QAFeedFragment, with a button for asking that
 * user a question. The user id is found the same way as on the user detail screen, from an extra,
 * saved state or the data URI's last path segment, and the user's alias is read from an extra or
 * saved state. The ask button shows a login prompt when nobody is logged in; otherwise it opens
 * AskQuestionActivity with the alias, sliding up from the bottom.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dranodex.gifboom.fragments.QAFeedFragment;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.IntentUtils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;

public class UserQAListActivity extends BaseActivity {
    private QAFeedFragment qaFragment;
    private String userId;
    String userAlias;
    private Button askButton;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qa_list);
        // Lock the screen orientation to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        userId = IntentUtils.getStringOrExtra("com.dranodex.gifboom.userid", getIntent(), savedInstanceState);
        // For a data URI ending in "/users/42", the id becomes "42".
        if (userId == null && getIntent().getData() != null) {
            userId = getIntent().getData().getLastPathSegment();
        }

        userAlias = IntentUtils.getStringOrExtra("com.dranodex.gifboom.user.alias", getIntent(), savedInstanceState);
        qaFragment = QAFeedFragment.newInstance(userId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.attr.theme, qaFragment, "qaFragment");
        ft.commit();

        // Kept so the click listener below can reach this activity through a plain field.
        activity = this;

        askButton = (Button) findViewById(R.id.askq_button);
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!User.isLoggedIn()){
                    showLoginPrompt();
                }
                else {
                    Intent askIntent = new Intent(activity, AskQuestionActivity.class);
                    askIntent.putExtra("com.dranodex.gifboom.user.alias", userAlias);
                    // Request code 0 tags the result coming back from the ask screen.
                    activity.startActivityForResult(askIntent, 0);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null id is written, and it is written before super.onSaveInstanceState is
        // called.
        if(userId != null) {
            outState.putString("com.dranodex.gifboom.userid", userId);
        }
        super.onSaveInstanceState(outState);
    }
}
