package com.dranodex.gifboom.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Goes with RealTabHost: lets the real TabSpec keep its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
