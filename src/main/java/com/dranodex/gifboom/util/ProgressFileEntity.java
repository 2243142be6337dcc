/*
 * Uploads a file as an HTTP entity while passing every written byte through a CountingOutputStream
 * built with the caller's listener.
 */
package com.dranodex.gifboom.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class ProgressFileEntity extends FileEntity {

	private CountingOutputStream progressStream;
	private ProgressListener listener;
	
	public ProgressFileEntity(File file, String contentType, ProgressListener listener) {
		super(file, contentType);
		this.listener = listener;
	}

	public void writeTo (OutputStream outstream) throws IOException {
		// A new wrapper is built on every writeTo call, around the stream the client hands in.
		progressStream = new CountingOutputStream(outstream,listener);
        super.writeTo(progressStream);
            
    }
}
