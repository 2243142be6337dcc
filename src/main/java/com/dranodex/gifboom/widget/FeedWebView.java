/*
 * Tracks page state from WebViewClient callbacks. A page start clears failed and marks the view
 * loading. A received error sets failed, and the page finish then marks the view not loading and
 * loaded only if no error arrived. Each start and finish reports the loading flag to the listener.
 * Non-phoenix URLs load inside the view, while phoenix URLs are sent to the owner's activity as
 * ACTION_VIEW intents.
 */
package com.dranodex.gifboom.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranodex.gifboom.fragments.NewsFragment;

/**
 * One activity feed page of NewsFragment, YOU or FOLLOWING. The fragment builds the URL and loads
 * it; this view keeps whether its page is loading or has loaded and reports every change. Links to
 * the app's own phoenix:// screens open those screens.
 */
public class FeedWebView extends WebView {

	public static final int YOU = 0;

	public static final int FOLLOWING = 1;

	final NewsFragment owner;

	/**
	 * One of YOU or FOLLOWING, as passed by the caller; it is stored but not checked.
	 */
	final int type;

	private boolean loading;

	private boolean loaded;

	/**
	 * Set when the page being loaded fails, so its end does not count as loaded.
	 */
	private boolean failed;

	private LoadingStateListener listener;

	public FeedWebView(NewsFragment owner, int type) {
		super(owner.getActivity());
		this.owner = owner;
		this.type = type;
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reset for each load, so an error on an earlier page does not mark this one
				// failed.
				failed = false;
				setLoadingState(true, false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Example: an error followed by the finish leaves loading false and loaded false.
				setLoadingState(false, !failed);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.w("FeedWebView", "Failed to load " + failingUrl + ": " + description);
				failed = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!"phoenix".equals(uri.getScheme())) {
					// Returning false lets the WebView load the URL itself.
					return false;
				}
				// When the owner has no activity, the tap is consumed without opening anything.
				if (FeedWebView.this.owner.getActivity() != null) {
					FeedWebView.this.owner.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				// Returns true in both cases, so the WebView never tries to load a phoenix URL.
				return true;
			}
		});
	}

	private void setLoadingState(boolean loading, boolean loaded) {
		this.loading = loading;
		this.loaded = loaded;
		if (listener != null) {
			// Only the loading flag is passed; listeners call isLoaded to tell a success from a
			// failure.
			listener.onLoadingStateChanged(this, loading);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setOnLoadingStateChangeListener(LoadingStateListener listener) {
		// Holds a single listener: a new one replaces the old, and null stops the reports.
		this.listener = listener;
	}
}
