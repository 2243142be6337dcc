/*
 * Collects a username, email and password and sends them as a form map to SignupEmailTask, using
 * the thread-pool executor from Honeycomb on. The login button finishes this screen and opens
 * LoginActivity without animation.
 */
package com.dranodex.gifboom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.holoeverywhere.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class SignupEmailActivity extends BaseActivity {
	  EditText usernameField;
	  EditText emailField;
	  EditText passwordField;
	  /** The keyboard is hidden through its window token once signed up. */
	  EditText inputField;
	  private Button signupButton;
	  
	  protected void initViews() {
		  setContentView(R.layout.activity_signup_with_email);
		  
		  setTitleText(R.string.activity_title_signup);
		  
		  emailField = (EditText)findViewById(R.id.email_editText);
		  passwordField = (EditText)findViewById(R.id.password_editText);
		  usernameField = (EditText)findViewById(R.id.username_editText);
		  // Refers to the same view as usernameField, so hiding the keyboard through it uses the
		  // username field's window token.
		  inputField = usernameField;
		  
		  signupButton = (Button)findViewById(R.id.signup_button);
		  signupButton.setOnClickListener(new View.OnClickListener() {
	    	  public void onClick(View v) {
	    		  Map<String, String> params = new HashMap<String, String>();
	    		  // Values are sent exactly as typed, without trimming or checks, so empty fields
	    		  // arrive as empty strings.
	    		  params.put("user[username]", usernameField.getText().toString());
		   		  params.put("user[email]", emailField.getText().toString());
		   		  params.put("user[password]", passwordField.getText().toString());
	    		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    			  new SignupEmailTask(SignupEmailActivity.this).execute(params);
	    		  } else {
	    			  new SignupEmailTask(SignupEmailActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    		  }
	    	  }
		  });
		  
		  Button loginButton = (Button)findViewById(R.id.login_button);
		  loginButton.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  // finish only marks this activity to close, so the intent below still starts
				  // LoginActivity.
				  finish();
				  Intent intent = new Intent(SignupEmailActivity.this, LoginActivity.class);
    			  intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
    					  		  Intent.FLAG_ACTIVITY_CLEAR_TOP |
    					  		  Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    			  startActivity(intent);
    			  overridePendingTransition(0, 0);
			  }
		  });
		  
	  }
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initViews();
	}
}
