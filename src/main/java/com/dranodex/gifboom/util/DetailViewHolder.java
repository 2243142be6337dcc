package com.dranodex.gifboom.util;

import android.widget.TextView;

import org.holoeverywhere.widget.LinearLayout;

class DetailViewHolder extends BaseViewHolder {
    TextView footerView, headlineView;
    LinearLayout detailsLayout;

}
