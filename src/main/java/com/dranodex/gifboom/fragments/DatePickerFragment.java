package com.dranodex.gifboom.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.dranodex.gifboom.model.User;

import java.util.Date;

import org.holoeverywhere.app.DatePickerDialog;

/**
 * Date picker for the birthday. It starts at the current user's birthday, or 1 Jan 1990 when none
 * is set.
 */
public class DatePickerFragment extends DialogFragment {

    final EditProfileFragment fragment;
    private Fragment listener;

    /**
     * The system recreates a showing dialog through this constructor. It then has no listener for
     * the date, so it is not shown again.
     */
    public DatePickerFragment() {
        this(null, null);
        setShowsDialog(false);
    }

    public DatePickerFragment(EditProfileFragment fragment, Fragment listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Date dob = User.getCurrentUser().getBirthday();
        if (dob == null) {
            // Year 90 means 1990, since Date counts years from 1900, and month 0 is January.
            dob = new Date(90, 0, 1);
        }
        // listener must implement OnDateSetListener, or this cast throws ClassCastException.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) listener, dob.getYear() + 1900, dob.getMonth(), dob.getDate());

    }
}
