/*
 * Adds question, timestamp, refresh and cancel views to the base holder's references; it holds no
 * logic.
 */
package com.dranodex.gifboom.util;

import android.widget.ImageButton;
import android.widget.TextView;

import org.holoeverywhere.widget.LinearLayout;

class CompactViewHolder extends BaseViewHolder {
    TextView questionView;
    LinearLayout questionLayout;
    TextView timestampView;
    ImageButton refreshButton, cancelButton;
}
