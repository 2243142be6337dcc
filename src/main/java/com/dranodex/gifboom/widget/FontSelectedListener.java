/*
 * Callback that receives the FontEntry picked from a font list.
 */
package com.dranodex.gifboom.widget;

import com.dranodex.gifboom.util.FontEntry;

public interface FontSelectedListener {

  void onFontSelected(FontEntry fontEntry);
}
