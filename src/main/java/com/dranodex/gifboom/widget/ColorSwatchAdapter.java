/*
 * Fills a grid with one square swatch per entry in the ColorPalette's colors list. Each swatch is
 * an ImageView whose background is that color. The palette's list is read each time, not copied.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dranodex.gifboom.R;

/**
 * Adapter that presents a grid of color swatches.
 */
class ColorSwatchAdapter extends BaseAdapter {

  int columnWidth;

  private Context context;

  final ColorPalette picker;

  public ColorSwatchAdapter(final ColorPalette picker, Context context) {
    this.picker = picker;
    this.context = context;
    // getDimension returns pixels as a float, and the cast drops the fraction (48.7 becomes 48).
    // The result is used as both the width and the height of each swatch.
    columnWidth = (int)context.getResources().getDimension(R.dimen.color_picker_column_width);
  }

  @Override
  public int getCount() {
    return picker.colors.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ImageView imageView;
    if (view == null) {
      imageView = new ImageView(context);
      imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
    } else {
      imageView = (ImageView)view;
    }
    imageView.setBackgroundColor(picker.colors.get(position));
    // The view id is set to the position, so the swatch index can be read back from the view.
    imageView.setId(position);
    return imageView;
  }
}
