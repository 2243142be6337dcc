/*
 * Shows a dialog listing a fixed set of fonts, with each row drawn in its own typeface, and
 * reports the tapped font to an optional FontSelectedListener. The constructor builds the list of
 * names and asset paths, and onCreateView binds it to a FontAdapter. The click handler looks up
 * the same list by position, so the reported entry always matches the row tapped. Without a
 * listener, a tap only closes the dialog.
 */
package com.dranodex.gifboom.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranodex.gifboom.R;
import com.dranodex.gifboom.util.FontEntry;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.Activity;

public class FontPickerDialog extends DialogFragment {

  List<FontEntry> fonts = new ArrayList<FontEntry>();

  FontSelectedListener listener;

  /**
   * The order entries are added here is the order the rows appear in. Each path is relative to the
   * app's assets folder, because FontAdapter loads it with createFromAsset.
   */
  public FontPickerDialog() {
    fonts.add(new FontEntry("Impact", "fonts/Impact.ttf"));
    fonts.add(new FontEntry("Chantelli", "fonts/Chantelli_Antiqua.ttf"));
    fonts.add(new FontEntry("Pacifico", "fonts/Pacifico.ttf"));
    fonts.add(new FontEntry("Lobster", "fonts/lobster_13.ttf"));
    fonts.add(new FontEntry("Amaranth", "fonts/amaranthbold.ttf"));
    fonts.add(new FontEntry("Ballpark", "fonts/ballpark_weiner.ttf"));
    fonts.add(new FontEntry("Carbin", "fonts/cabinsemibold.ttf"));
    fonts.add(new FontEntry("Desyrel", "fonts/desyrel.ttf"));
    fonts.add(new FontEntry("East Market", "fonts/EastMarket.ttf"));
    fonts.add(new FontEntry("Calligraphica", "fonts/Kingthings_Calligraphica_Italic.ttf"));
    fonts.add(new FontEntry("Komikax", "fonts/KOMIKAX_.ttf"));
    fonts.add(new FontEntry("League", "fonts/league_gothic.ttf"));
    fonts.add(new FontEntry("Sansita", "fonts/SansitaOne.ttf"));
    fonts.add(new FontEntry("Sofia", "fonts/sofiaregular.ttf"));
    fonts.add(new FontEntry("Yanone", "fonts/yanonekaffeesatzbold.ttf"));
  }

  /**
   * The activity argument is not used. Each call returns a new dialog with its own font list.
   */
  public static FontPickerDialog newInstance(Activity activity) {
    return new FontPickerDialog();
  }

  public void setListener(FontSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Set the dialog title.
    getDialog().setTitle(R.string.pick_font);
    // Inflate the layout for the dialog.
    View view = inflater.inflate(R.layout.dialog_font_picker, container);
    // The inflated layout must contain a ListView with this id for the cast and the adapter setup
    // to work.
    ListView fontsListView = (ListView)view.findViewById(R.id.fonts_list_view);
    // Add a simple text adapter for the list
    FontAdapter adapter = new FontAdapter(this, getActivity(), android.R.layout.simple_list_item_1, fonts);
    fontsListView.setAdapter(adapter);
    // Set an on item click
    fontsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The dialog closes on every tap, whether or not a listener has been set.
        dismiss();
        if (listener != null)
          listener.onFontSelected(fonts.get(position));
      }
    });

    return view;
  }
}
