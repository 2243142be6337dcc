/*
 * Turns a list of FontEntry objects into list rows, each showing a font's name drawn in that same
 * font. The typeface is loaded from the app's assets by the entry's path every time a row is
 * bound, so scrolling reloads fonts instead of caching them.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dranodex.gifboom.util.FontEntry;

import java.util.List;

import org.holoeverywhere.widget.TextView;

public class FontAdapter extends ArrayAdapter<FontEntry> {

  private Context context;

  private List<FontEntry> fonts;

  final FontPickerDialog dialog;

  public FontAdapter(FontPickerDialog dialog, FragmentActivity context, int layoutResourceId, List<FontEntry> fonts) {
    super(context, layoutResourceId, fonts);
    this.dialog = dialog;
    this.context = context;
    this.fonts = fonts;
  }

  /**
   * Each call builds a new Typeface from the entry's asset path. A path that is not present in
   * assets makes createFromAsset throw.
   */
  public Typeface getTypeface(int position) {
    return Typeface.createFromAsset(context.getAssets(), fonts.get(position).getPath());
  }

  public String getFontName(int position) {
    return fonts.get(position).getName();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {

    TextView item;

    // Create a view if this is null
    if (view == null) {
      // Padding and text size are set only on new rows. Recycled rows keep theirs, and only the
      // text and typeface are set again below.
      item = new TextView(parent.getContext());
      item.setPadding(10, 10, 10, 10);
      item.setTextSize(16);
    } else {
      item = (TextView) view;
    }

    // Bind the font name to the list item.
    item.setText(getFontName(position));

    // Bind the typeface.
    item.setTypeface(getTypeface(position));

    return item;
  }
}
