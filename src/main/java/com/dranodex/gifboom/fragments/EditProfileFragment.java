/*
 * Lets the signed-in user edit their profile. Creating the view starts FetchUserTask, which
 * refreshes the stored user from the server and calls populateFields. Tapping the birthday field
 * opens DatePickerFragment, whose callback onDateSet writes the chosen date back as text. The Save
 * item reads every field into "user[...]" form keys and hands them to UpdateProfileTask. The
 * birthday moves between picker, field and save as locale medium-format text, so each of these
 * steps must use that same format.
 */
package com.dranodex.gifboom.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;

public class EditProfileFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {
    EditText usernameField;
    EditText nameField;
    EditText locationField;
    EditText websiteField;
    EditText bioField;
    Spinner genderSpinner;
    EditText emailField;
    EditText birthdayField;
    private LayoutInflater inflater;

    /**
     * The fragment is passed as both arguments because DatePickerFragment casts its listener to
     * OnDateSetListener, which this class implements.
     */
    void showDatePicker() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        DatePickerFragment dialog = new DatePickerFragment(this, this);
        dialog.show(transaction, "dialog");
    }

    /**
     * Needs the views from onCreateView and a signed-in user. A null birthday leaves whatever text
     * the field already holds.
     */
    void populateFields() {
        User user = User.getCurrentUser();
        usernameField.setText(user.getUsername());
        nameField.setText(user.getName());
        locationField.setText(user.getLocation());
        websiteField.setText(user.getWebsite());
        bioField.setText(user.getBio());
        emailField.setText(user.getEmail());
        // The gender code is used directly as the spinner position, and Save sends the position
        // back, so the spinner entries must stay in code order.
        genderSpinner.setSelection(user.getGender());
        if (user.getBirthday() != null) {
            java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getActivity());
            birthdayField.setText(df.format(user.getBirthday()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.add(0, 0, 0, R.string.save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Date bday = null;
                try {
                    // An empty field means no birthday is sent; text that fails to parse is logged
                    // and likewise left out.
                    if (birthdayField.getText().length() > 0) {
                        java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getActivity());
                        bday = df.parse(birthdayField.getText().toString());
                    }
                } catch (Exception e) {
                    Log.e("EditProfileFragment", "Failed to parse birthday", e);
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("user[username]", usernameField.getText().toString());
                params.put("user[name]", nameField.getText().toString());
                params.put("user[location]", locationField.getText().toString());
                params.put("user[website]", websiteField.getText().toString());
                params.put("user[bio]", bioField.getText().toString());
                // Spinner position as decimal text; for example, position 2 becomes "2".
                params.put("user[gender]", (new Integer(genderSpinner.getSelectedItemPosition())).toString());

                if (bday != null) {
                    // The parsed date is local midnight written out in GMT, so in a UTC+2 zone 15
                    // Jan 1990 is sent as 1990-01-14T22:00:00Z.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    params.put("user[birthday]", sdf.format(bday));
                }

                params.put("user[email]", emailField.getText().toString());

                // Same Honeycomb split as the other tasks: a parallel pool where executeOnExecutor
                // exists, plain execute before that.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new UpdateProfileTask(EditProfileFragment.this).execute(new Map[]{params});
                } else {
                    new UpdateProfileTask(EditProfileFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[]{params});
                }
                return false;
            }
        })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = this.inflater.inflate(R.layout.activity_edit_profile, container, false);
        usernameField = (EditText) rootView.findViewById(R.id.text_username);
        nameField = (EditText) rootView.findViewById(R.id.text_name);
        locationField = (EditText) rootView.findViewById(R.id.text_location);
        websiteField = (EditText) rootView.findViewById(R.id.text_website);
        bioField = (EditText) rootView.findViewById(R.id.text_bio);
        genderSpinner = (Spinner) rootView.findViewById(R.id.spinner_gender);
        emailField = (EditText) rootView.findViewById(R.id.text_email);

        birthdayField = (EditText) rootView.findViewById(R.id.text_birthday);
        // No keyboard opens for this field; it changes only through the date picker.
        birthdayField.setInputType(InputType.TYPE_NULL);

        genderSpinner = (Spinner) rootView.findViewById(R.id.spinner_gender);

        birthdayField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // Without a login the fields stay empty, since populateFields runs only after the fetch.
        if (User.isLoggedIn()) {
            String userId = User.getCurrentUser().getId();
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                new FetchUserTask(this).execute(new String[]{userId});
            } else {
                new FetchUserTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{userId});
            }
        }

        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getActivity());
        // Date counts years from 1900, and DatePicker months are zero-based like Date's, so 1990,
        // 0, 15 becomes 15 January 1990 at local midnight.
        Date bday = new Date(year - 1900, monthOfYear, dayOfMonth);
        birthdayField.setText(df.format(bday));
    }
}
