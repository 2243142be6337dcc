package com.dranodex.gifboom.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that counts the number of bytes that have passed through it
 * and invokes the {@link ProgressListener}  after every write.
 *
 */
public class CountingOutputStream extends OutputStream {

    /** The output stream to which all calls are passed. */
    private final OutputStream out;
    
    /** The progress listener that is notified of bytes being written. */
    private final ProgressListener listener;
    
    /** The total number of bytes written. */
    private volatile long count=0;
    
    /**
     * Creates an {@link OutputStream} that delegates all calls to the
     * passed 'out' {@link OutputStream} and invokes the listener after
     * every write.
     * 
     * @param out The output stream to wrap.
     * @param listener The listener to notify.
     */
    public CountingOutputStream(OutputStream out, ProgressListener listener) {
        this.out=out;
        this.listener=listener;
    }
    
	@Override
	public void close() throws IOException {
		// Closing this stream also closes the wrapped stream.
		this.out.close();
	}

	@Override
	public void flush() throws IOException {
		this.out.flush();
	}

	@Override
	public void write(int oneByte) throws IOException {
        out.write(oneByte);
        // count is the running total since creation, not the size of this write; the listener
        // always receives that total.
        count+=1;
        if(listener!=null) {
            listener.onBytesWritten(count);
        }
	}

	@Override
	public void write(byte[] buffer) throws IOException {
        out.write(buffer);
        // Added only after the delegate write returns, so a write that throws is not counted.
        count+=buffer.length;
        if(listener!=null) {
            listener.onBytesWritten(count);
        }
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
        // The parameter hides the field, so this.count is needed here. Writes of 100 then 50 bytes
        // report 100, then 150.
        this.count+=count;
        if(listener!=null) {
            listener.onBytesWritten(this.count);
        }
	}
}
