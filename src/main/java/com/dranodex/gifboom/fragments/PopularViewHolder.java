/*
 * Keeps one cell's image view together with the PopularAdapter that owns it.
 */
package com.dranodex.gifboom.fragments;

import android.widget.ImageView;

/**
 * Holds a cell's image view so a recycled cell skips findViewById.
 */
class PopularViewHolder {
    final PopularAdapter adapter;
    ImageView image;
    PopularViewHolder(PopularAdapter adapter){
        this.adapter = adapter;
    }
}
