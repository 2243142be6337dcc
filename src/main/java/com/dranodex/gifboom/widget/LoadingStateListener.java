/*
 * A false isLoading alone does not mean success; check webView.isLoaded().
 */
package com.dranodex.gifboom.widget;

/**
 * Told each time a FeedWebView starts or stops loading its page.
 */
public interface LoadingStateListener {

	public void onLoadingStateChanged(FeedWebView webView, boolean isLoading);
}
