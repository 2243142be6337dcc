/*
 * Logs in with the email and password typed into LoginActivity. On success it makes that user
 * current and returns to GifBoomActivity. onPreExecute shows a progress dialog. The background
 * step calls the login API and keeps any exception in the error field. onPostExecute dismisses the
 * dialog, applies the user if one came back, and shows an error dialog if an exception was stored.
 */
package com.dranodex.gifboom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.ApiException;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.AppConfig;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.util.Utils;

class LoginTask extends AsyncTask<String, Void, User> {

    final LoginActivity activity;
    private Dialog progressDialog;

    LoginTask(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    private Exception error;

    protected User loginInBackground(String... params) {
        User user = null;
        try {
            // The credentials come from the activity's text fields, not from params, which are not
            // read.
            user =
                    ApiClient.login(activity.emailEditText.getText().toString(),
                            activity.passwordEditText.getText().toString());
        } catch (final ApiException e) {
            if (AppConfig.warnEnabled) {
                Log.e("LoginActivity", "Failed to login", e);
            }
            Utils.logFlurryEvent("Success_Failure");
            // The ApiException itself is kept so onLoginResult can show the error message it
            // carries.
            error = e;
        } catch (final Exception e) {
            if (AppConfig.warnEnabled) {
                Log.e("LoginActivity", "Failed to login", e);
            }
            Utils.logFlurryEvent("Login_Failure");
            error = e;
        }
        return user;
    }

    protected void onLoginResult(User user) {
        // Exceptions from dismiss are swallowed so the login result is still applied.
        try {
            progressDialog.dismiss();
        } catch (final Exception e) {
        }
        if (user != null) {
            // The user is made current and saved to disk before the login broadcast is sent.
            User.setCurrentUser(user);
            user.saveToDisk();
            activity.sendBroadcast(new Intent("com.dranodex.gifboom.intent.login"));
            activity.setResult(Activity.RESULT_OK);
            Utils.logFlurryEvent("Login_Success");
            final InputMethodManager imm =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.emailEditText.getWindowToken(), 0);
            final Intent intent = new Intent(activity, GifBoomActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing GifBoomActivity in the task and drops the
            // activities above it. overridePendingTransition(0, 0) turns off the switch animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
        if (error != null) {
            // The exact class is compared, so a subclass of ApiException gets the generic
            // failed_to_login message rather than its own.
            if (error.getClass() == ApiException.class) {
                IntentUtils.showDialog(activity, R.string.error,
                        ((ApiException) error).getError().getMessage());
            } else {
                IntentUtils.showDialog(activity, R.string.error,
                        R.string.failed_to_login);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog =
                new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.show();
    }

    @Override
    protected User doInBackground(String... params) {
        return  loginInBackground(params);
    }

    @Override
    protected void onPostExecute(User user) {
        onLoginResult(user);
    }

}
