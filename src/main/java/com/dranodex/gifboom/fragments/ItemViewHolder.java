package com.dranodex.gifboom.fragments;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's label and avatar views. Both fields start null.
 */
class ItemViewHolder {
    public TextView label;
    public ImageView avatar;
}
