// Stands in for HoloEverywhere's DatePickerDialog (library not served): the subset the app calls.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

import org.holoeverywhere.widget.DatePicker;

/**
 * A dialog holding a HoloEverywhere DatePicker; its OK button reports the picked date.
 */
public class DatePickerDialog extends AlertDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePickerDialog(Context context, final OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context);
		final DatePicker picker = new DatePicker(context);
		picker.init(year, monthOfYear, dayOfMonth, null);
		setView(picker);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				picker.clearFocus();
				callBack.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
	}
}
