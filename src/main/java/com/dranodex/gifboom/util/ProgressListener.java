package com.dranodex.gifboom.util;

/**
 * Callback for listeners to hear how many bytes were output to
 * a {@link CountingOutputStream}.
 *
 */
public interface ProgressListener {
    /**
     * Called after each write call with the total number of bytes
     * written so far (which <em>may</em> be 0).
     * 
     * @param numBytes total number of bytes written
     */
    public void onBytesWritten(long numBytes);
}
