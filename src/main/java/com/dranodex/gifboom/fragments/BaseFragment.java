/*
 * Base fragment whose helpers route messages to the hosting BaseActivity, restart the app at
 * GifBoomActivity, and send the user to SignupActivity to log in. The message and login helpers do
 * nothing when getActivity returns null, that is, when the fragment is detached.
 */
package com.dranodex.gifboom.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranodex.gifboom.BaseActivity;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.SignupActivity;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class BaseFragment extends Fragment {


    /**
     * The cast requires the host activity to be a BaseActivity; the overload below has the same
     * requirement.
     */
    protected void showMessage(int messageResId )
    {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if ( baseActivity != null ) {
            baseActivity.showMessage(messageResId);
        }
    }

    protected void showMessage(String message )
    {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if ( baseActivity != null ) {
            baseActivity.showMessage(message);
        }
    }


    protected void restartApp() {

        // CLEAR_TOP with NEW_TASK brings GifBoomActivity up while clearing activities above it;
        // the current activity is then finished as well.
        final Intent restartIntent = new Intent(getSupportActivity(), GifBoomActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity( restartIntent );
        getSupportActivity().finish();
    }

    protected void promptLogin() {

        BaseActivity baseActivity  = (BaseActivity)getActivity();

        if (baseActivity != null) {

            Toast.makeText(baseActivity, R.string.notify_login_first, Toast.LENGTH_LONG).show();

            Intent intent = new Intent(baseActivity, SignupActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 9999);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showMessage("");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
