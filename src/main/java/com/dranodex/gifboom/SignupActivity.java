/*
 * Offers sign-up through a provider auth activity or by email. The two provider buttons start
 * FacebookAuthActivity and TwitterXAuthActivity under the first and second request codes.
 * onActivityResult reads the returned Authentication extra and starts an async sign-up task chosen
 * by request code: a token string for the first code, a Weibo Oauth2AccessToken for the fourth,
 * and a form parameter map for the second. The tasks use the thread-pool executor from Honeycomb
 * on and plain execute before that.
 */
package com.dranodex.gifboom;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dranodex.gifboom.auth.FacebookAuthActivity;
import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.util.AppConfig;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Map;

public class SignupActivity extends BaseActivity {
  /**
   * Kept so onPause can dismiss it and drop the reference.
   */
  protected Dialog progressDialog;
  
  protected Button facebookButton;
  protected Button twitterButton;
  
  /**
   * The last Authentication returned by an auth activity, overwritten on each successful result.
   */
  protected Authentication authentication;
  
  /** Registers the device for push for the user SignupTask signs up. */
  PushRegistrar registrar;
  
  protected void initViews() {
	  setContentView(R.layout.activity_signup);
	  
	  setTitleText(R.string.activity_title_signup);
	  
	  facebookButton = (Button)findViewById(R.id.signup_with_facebook_button);
	  twitterButton = (Button)findViewById(R.id.signup_with_twitter_button);
	  
	  facebookButton.setOnClickListener(new View.OnClickListener() {
    	  public void onClick(View v) {
    		  Intent intent = new Intent(SignupActivity.this, FacebookAuthActivity.class);
    		  startActivityForResult(intent, AppConfig.firstRequestCode);
    	  }
      });
	  
	  twitterButton.setOnClickListener(new View.OnClickListener() {
    	  public void onClick(View v) {
    		  Intent intent = new Intent(SignupActivity.this, TwitterXAuthActivity.class);
    		  startActivityForResult(intent, AppConfig.secondRequestCode);
    	  }
      });
	  
	  Button loginButton = (Button)findViewById(R.id.login_button);
	  loginButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent intent = new Intent(SignupActivity.this, SignupEmailActivity.class);
			  // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the email screen out of the back stack
			  // and the recents list once it is left; overridePendingTransition(0, 0) turns off
			  // the switch animation.
			  intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					  		  Intent.FLAG_ACTIVITY_CLEAR_TOP |
					  		  Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			  startActivity(intent);
			  overridePendingTransition(0, 0);
		  }
	  });
	  
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Any non-OK result, under any request code, shows the failure toast. An OK result with an
	  // unmatched code or a null Authentication does nothing.
	  if (resultCode == RESULT_OK) {
		  if (requestCode == AppConfig.firstRequestCode) {
			  authentication = (Authentication)data.getExtras().get("authentication");
			  
			  if (authentication != null) {
				  String token = authentication.getToken();
				  // From Honeycomb on, plain execute runs tasks one after another, so the
				  // thread-pool executor is named explicitly there.
				  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					  new FacebookSignupTask(SignupActivity.this).execute(token);
				  } else {
					  new FacebookSignupTask(SignupActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
				  }
			  }
		  }
		  else if (requestCode == AppConfig.fourthRequestCode) {
			  authentication = (Authentication)data.getExtras().get("authentication");
			  
			  if (authentication != null) {
				  String token = authentication.getToken();
				  Long expirationDate = authentication.getExpirationDate();
				  
				  Oauth2AccessToken accessToken = new Oauth2AccessToken();
				  accessToken.setToken(token);
				  accessToken.setExpiresTime(expirationDate);
				  
				  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					  new WeiboSignupTask(SignupActivity.this).execute(accessToken);
				  } else {
					  new WeiboSignupTask(SignupActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken);
				  }
			  }
		  }
		  else if (requestCode == AppConfig.secondRequestCode) {
			  authentication = (Authentication)data.getExtras().get("authentication");
			  
			  if (authentication != null) {
				  
				  // Keys use a nested form style, auth[...] and user[...]. The provider screen
				  // name also serves as the requested username.
				  Map<String, String> params = new HashMap<String, String>();
				  params.put("auth[provider]", "twitter");
				  params.put("auth[uid]", authentication.getUniqueId());
				  params.put("auth[token]", authentication.getToken());
				  params.put("auth[secret]", authentication.getSecret());
				  params.put("auth[screen_name]", authentication.getUsername());
				  
				  params.put("user[username]", authentication.getUsername());
				  
				  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					  new SignupTask(SignupActivity.this).execute(params);
				  } else {
					  new SignupTask(SignupActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				  }
			  }
		  }
	  }
	  else {
		  Toast.makeText(this, R.string.failed_to_signup, Toast.LENGTH_SHORT).show();
	  }
  }
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initViews, so it exists before any button can start a sign-up.
		registrar = new PushRegistrar(this);

        initViews();
	}
	
	@Override
	protected void onPause() {
		// Cleared on pause so the dialog does not outlive the window that showed it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onPause();
	}
}
