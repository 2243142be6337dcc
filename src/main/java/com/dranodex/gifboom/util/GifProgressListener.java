/*
 * Receives whole percentages from BitmapUtils.createGif, once per encoded frame.
 */
package com.dranodex.gifboom.util;

public interface GifProgressListener {
    public void onProgress(int progressPercentage);
}
