package com.dranodex.gifboom.widget;

/**
 * Notified when a view's selected state changes.
 */
public interface SelectionListener {

  /**
   * Called when the selection state changes.
   * @param selection true if the view is selected
   */
  void onSelectionChanged(boolean selection);
}
