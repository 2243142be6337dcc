/*
 * A row holder that AlbumListAdapter creates once per inflated row and keeps in the row's tag.
 */
package com.dranodex.gifboom.fragments;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's label and cover views. Both fields start null.
 */
class AlbumViewHolder {
    public TextView label;
    public ImageView cover;
}
