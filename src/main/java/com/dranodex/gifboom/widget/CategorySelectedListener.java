package com.dranodex.gifboom.widget;

import com.dranodex.gifboom.model.Category;

/**
 * Receives the category chosen in CategoryPickerDialog, after the dialog is dismissed.
 */
public interface CategorySelectedListener {

  /**
   * Called when a category has been selected.
   * @param category the selected category
   */
  void onCategorySelected(Category category);
}
