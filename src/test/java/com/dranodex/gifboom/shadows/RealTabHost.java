package com.dranodex.gifboom.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs to itself and never adds their indicators to the
 * TabWidget, which GifBoomActivity reads (the camera tab is child 2). This empty shadow, registered
 * in robolectric.properties, lets the real TabHost run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
