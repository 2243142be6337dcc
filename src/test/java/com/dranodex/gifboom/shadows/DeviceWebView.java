/*
 * Replaces Robolectric's WebView shadow so that a null saved state returns early, while a real
 * bundle still goes through the inherited restore.
 */
package com.dranodex.gifboom.shadows;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, but restoreState(null) returns null as the device's WebView does (NewsFragment passes it). */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {
	@Implementation
	@Override
	protected WebBackForwardList restoreState(Bundle inState) {
		// Only null is special-cased; an empty bundle still reaches ShadowWebView.
		return inState == null ? null : super.restoreState(inState);
	}
}
