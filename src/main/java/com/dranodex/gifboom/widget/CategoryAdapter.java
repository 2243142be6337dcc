/*
 * Turns a list of Category objects into list rows that show each category's name. A recycled
 * TextView is reused when the list supplies one. The same list is given to the base ArrayAdapter
 * and is also read directly by getCategoryName, so both see the same entries.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dranodex.gifboom.model.Category;

import java.util.List;

import org.holoeverywhere.widget.TextView;

public class CategoryAdapter extends ArrayAdapter<Category> {

  private Context context;

  private List<Category> categories;

  final CategoryPickerDialog dialog;

  /***
   * Instantiate the adapter
   */
  public CategoryAdapter(CategoryPickerDialog dialog, FragmentActivity context, int layoutResourceId,
      List<Category> categories) {
    super(context, layoutResourceId, categories);
    this.dialog = dialog;
    this.context = context;
    this.categories = categories;
  }

  /**
   * A position outside the list throws IndexOutOfBoundsException. getView only passes positions
   * that the list view asks for.
   */
  public String getCategoryName(int position) {
    return categories.get(position).getName();
  }

  /**
   * Return a view for the category entry.
   */
  @Override
  public View getView(int position, View view, ViewGroup parent) {

    TextView item;

    // Create a view if this is null
    if (view == null) {
      // Only new rows get the 10 px padding and 16 sp text. Recycled rows already carry them, so
      // for those only the text is set again.
      item = new TextView(parent.getContext());
      item.setPadding(10, 10, 10, 10);
      item.setTextSize(16);
    } else {
      item = (TextView) view;
    }

    // Bind the category name to the list item.
    item.setText(getCategoryName(position));

    return item;
  }
}
