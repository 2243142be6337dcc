package com.dranodex.gifboom.fragments;

import android.widget.ImageView;

/**
 * Holds a cell's image view so a recycled cell skips findViewById.
 */
class ViewHolder {
    final PopularAdapter adapter;
    ImageView image;
    ViewHolder(PopularAdapter adapter){
        this.adapter = adapter;
    }
}
