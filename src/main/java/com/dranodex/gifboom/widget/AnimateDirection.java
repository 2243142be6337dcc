/*
 * Read by BitmapUtils.playbackOrder, where any value other than REVERSE starts forward.
 */
package com.dranodex.gifboom.widget;

/**
 * Order in which a GIF's frames play: first to last, last to first, or forward then back.
 */
public enum AnimateDirection {
	FORWARD, REVERSE, FORWARDREVERSEFORWARD
}
