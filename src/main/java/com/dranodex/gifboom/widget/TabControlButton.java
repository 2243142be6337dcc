/*
 * StyledButton that takes its default style from the theme's tabControlButtonStyle attribute. Its
 * only constructor is the one that layout inflation uses.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dranodex.gifboom.R;

public class TabControlButton extends StyledButton {

  public TabControlButton(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.tabControlButtonStyle);
  }
}
