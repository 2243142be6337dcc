package com.dranodex.gifboom.widget;

/**
 * Listener for callbacks by EditableTextView.
 */
public interface EditableTextListener {

  /**
   * Callback to get a request for delete.
   * @param textView the view requesting deletion
   */
  public void onDeleteRequested(EditableTextView textView);

  /**
   * Callback to get a request for reedit
   * @param textView the view requesting reedit
   */
  public void onReeditRequested(EditableTextView textView);
}
