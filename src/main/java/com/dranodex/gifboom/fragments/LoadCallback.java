/*
 * Callback that reports a finished load or a failed one with a message.
 */
package com.dranodex.gifboom.fragments;

public interface LoadCallback {
	public void onLoadComplete();
	public void onLoadFailed(String message);
}
