/*
 * Callback that receives one chosen color as an int.
 */
package com.dranodex.gifboom.widget;

public interface ColorPickListener {

  public void onColorPicked(int color);
}
