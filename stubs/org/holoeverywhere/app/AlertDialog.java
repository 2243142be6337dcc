// Stands in for HoloEverywhere's AlertDialog and its Builder (library not served): the subset the app calls.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import org.holoeverywhere.internal.AlertController.RecycleListView;

/**
 * Gives a platform AlertDialog, which Builder.create fills from the values its setters saved.
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	/**
	 * Collects what the dialog shows and builds it in create.
	 */
	public static class Builder {
		private final Context context;
		private CharSequence title, message, positiveText, negativeText;
		private OnClickListener positiveListener, negativeListener, itemsListener;
		private CharSequence[] items;
		private View view;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			title = context.getText(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			message = context.getText(messageId);
			return this;
		}

		public Builder setItems(CharSequence[] items, OnClickListener listener) {
			this.items = items;
			itemsListener = listener;
			return this;
		}

		public Builder setItems(int itemsId, OnClickListener listener) {
			return setItems(context.getResources().getTextArray(itemsId), listener);
		}

		public Builder setPositiveButton(int textId, OnClickListener listener) {
			positiveText = context.getText(textId);
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, OnClickListener listener) {
			negativeText = context.getText(textId);
			negativeListener = listener;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public AlertDialog create() {
			final AlertDialog dialog = new AlertDialog(context);
			dialog.setTitle(title);
			if (message != null) {
				dialog.setMessage(message);
			}
			if (items != null) {
				RecycleListView list = new RecycleListView(context);
				list.setAdapter(new android.widget.ArrayAdapter<CharSequence>(context,
						android.R.layout.select_dialog_item, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
						itemsListener.onClick(dialog, position);
						dialog.dismiss();
					}
				});
				// When items are set, a view given to setView is dropped, while the library's
				// builder shows the list and the custom view together.
				dialog.setView(list);
			} else if (view != null) {
				dialog.setView(view);
			}
			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
