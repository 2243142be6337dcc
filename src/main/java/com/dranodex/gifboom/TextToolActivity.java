/*
 * Lets the user edit the text of a parcelable text-style object, with a side trip to an options
 * screen for the object's other settings. onCreate loads the object and fills the EditText from
 * it. The left button sends the object to TextToolOptionsActivity under request code 3, and
 * onActivityResult swaps in the returned copy on RESULT_OK. Done copies the typed text into
 * whichever object is current and returns it. The soft keyboard is forced open on creation and
 * hidden again in onPause.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.widget.EditableTextData;
import com.dranodex.gifboom.widget.GbTitleTextView;

import org.holoeverywhere.widget.EditText;

/**
 * Edits the text of an EditableTextData passed under "com.dranodex.gifboom.textdata" and hands it
 * back with RESULT_OK when Done is pressed.
 */
public class TextToolActivity extends BaseActivity {
    /**
     * Replaced wholesale when the options screen returns, so only its text field is written by
     * this screen, and only at Done.
     */
    EditableTextData textData;
    EditText editText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 matches the startActivityForResult call in the left button's listener; other
        // codes are ignored.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // On cancel the earlier object stays; either way the EditText keeps what was
                    // typed, since Done reads it afresh.
                    textData = data.getParcelableExtra("com.dranodex.gifboom.textdata");
                }
                // Runs for any result code, reversing the slide used when the options screen
                // opened.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_tool);
        textData = (EditableTextData) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.textdata", getIntent(), savedInstanceState);
        editText = (EditText) findViewById(R.id.text_tool_editText);
        editText.setText(textData.getText());
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        GbTitleTextView textView = (GbTitleTextView) findViewById(R.id.camera_topbar_textView);
        textView.setText(R.string.activity_title_addtext);

        Button backBtn = (Button) findViewById(R.id.camera_topbar_leftbutton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button opens the options screen instead of leaving, passing the current
                // object along.
                Intent intent = new Intent(TextToolActivity.this, TextToolOptionsActivity.class);
                intent.putExtra("com.dranodex.gifboom.textdata", textData);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Button doneBtn = (Button) findViewById(R.id.camera_topbar_rightbutton);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is copied here rather than on each keystroke, so edits made before a trip
                // to the options screen survive the object being replaced on return.
                textData.setText(editText.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("com.dranodex.gifboom.textdata", textData);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why onPause
        // hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the EditText from onCreate for its window token, and runs before super.onPause so
        // the window is still in front.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.onPause();
    }
}
