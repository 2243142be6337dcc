/*
 * Shows a dialog that lists categories as text rows and reports the tapped one to an optional
 * CategorySelectedListener. The list is filtered once in the constructor and handed to a
 * CategoryAdapter in onCreateView. The click handler looks up the same list by position, so the
 * reported category always matches the row tapped. Without a listener, a tap only closes the
 * dialog.
 */
package com.dranodex.gifboom.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryPickerDialog extends DialogFragment {

  List<Category> categories = new ArrayList<Category>();

  CategorySelectedListener listener;

  public CategoryPickerDialog() {
    // Skip categories whose id is five characters or shorter.
    for (Category category : Category.getAllCategories()) {
      // For example, an id of length 6 is kept and one of length 5 is dropped.
      if (category.getId().length() > 5)
        categories.add(category);
    }
  }

  /**
   * The activity argument is ignored. Each call returns a new dialog with a freshly filtered list.
   */
  public static CategoryPickerDialog newInstance(FragmentActivity activity) {
    return new CategoryPickerDialog();
  }

  public void setListener(CategorySelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Set the dialog title.
    getDialog().setTitle(R.string.pick_category);
    // Inflate the layout for the dialog.
    View view = inflater.inflate(R.layout.dialog_category_picker, container);
    // The layout must contain a ListView with this id for the cast and the calls that follow.
    ListView categoriesListView = (ListView)view.findViewById(R.id.categories_list_view);
    // Add a simple text adapter for the list
    CategoryAdapter adapter = new CategoryAdapter(this, getActivity(), android.R.layout.simple_list_item_1, categories);
    categoriesListView.setAdapter(adapter);
    // Set an on item click
    categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The dialog is dismissed first, so it closes even when no listener has been set.
        dismiss();
        if (listener != null)
          listener.onCategorySelected(categories.get(position));
      }
    });

    return view;
  }
}
