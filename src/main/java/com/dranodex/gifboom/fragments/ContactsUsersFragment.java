/*
 * User list that finds users matching the email addresses stored in the device contacts. loadUsers
 * runs on LoadUsersTask's worker thread. It sends every address as one comma-separated string to
 * the search API, always asking for page 1 whatever page it is given.
 */
package com.dranodex.gifboom.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.ViewGroup;

import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.ListResponse;

import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.LayoutInflater;

public class ContactsUsersFragment extends UserListFragment {


    @Override
    protected ListResponse<User> loadUsers( int page) throws JsonParseException {

        StringBuilder builder = new StringBuilder();

        if ( getActivity() != null ) {
            ContentResolver cr = getActivity().getContentResolver();
            Cursor cur = cr.query(Email.CONTENT_URI, null, null, null, null);

            // Each address is followed by a comma, so two addresses A and B give "A,B," with a
            // trailing comma.
            while (cur.moveToNext()) {
                builder.append(cur.getString(cur.getColumnIndex(Email.DATA))).append(",");
            }

            cur.close();

        }
        else {
            // When the fragment is detached, an empty response is returned without querying the
            // server.
            return new ListResponse<User>();
        }

        return ApiClient.searchUsers( builder.toString(),1);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The loaded flag keeps the contacts search to one run per fragment instance, even when
        // the view is rebuilt.
        if (!loaded) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                new LoadUsersTask(this).execute(1);
            else
                new LoadUsersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);

            loaded = true;
        }

        return rootView;
    }

}
