/*
 * Stores and loads bitmaps in a size-limited disk cache keyed by string, kept in a .decoder folder
 * under the app's cache directory. putBitmap compresses a bitmap with the chosen format and
 * quality into the single value of an entry, getBitmap decodes it back as RGB_565, and contains
 * checks for an entry without decoding it. If the cache fails to open, the error is printed and
 * each later call fails inside its own catch, so reads return null or false and writes do nothing.
 */
package com.dranodex.gifboom.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public class ImageCache {

	private DiskLruCache diskCache;
	private CompressFormat compressFormat = CompressFormat.JPEG;
    private int compressQuality = 60;
	
	public ImageCache(int cacheSize, CompressFormat compressFormat, int quality) {
				
		try {
			// App version 1 and one value per entry; cacheSize is the byte limit beyond which the
			// least recently used entries are evicted.
			this.diskCache = DiskLruCache.open(getDiskCacheDir(),
					1,
					1,
					cacheSize);
			
			// Set only after the cache opens, so an opening failure keeps JPEG at quality 60.
			this.compressFormat = compressFormat;
		    this.compressQuality = quality;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to the cache root itself if the subfolder cannot be created.
	 */
	public static File getDiskCacheDir() {
		File file = null;
		try {
			file = StorageUtils.getCacheSubdir(".decoder");
		} catch (Exception e) {
			file = StorageUtils.getCacheDir();
		}
		return file;
	}
	
	private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {

		OutputStream out = null;
		try {
			    
			    // Writes into value 0 through a 20 KB buffer; the stream is closed in finally even
			    // when compress throws.
			    out = new BufferedOutputStream(editor.newOutputStream(0),20*1024);
			    return bitmap.compress(compressFormat, compressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	} 
	 
	 public Bitmap getBitmap(String key) {

		 DiskLruCache.Snapshot snapshot = null;

		    Bitmap bitmap = null;
		    try {
		        snapshot = diskCache.get(key);
		        if (snapshot == null) {
		            return null;
		        } else {
		            final InputStream in = snapshot.getInputStream(0);
		            if (in != null) {
		                final BufferedInputStream buffIn =
		                        new BufferedInputStream(in, 20*1024);
		                BitmapFactory.Options options = new BitmapFactory.Options();
		      		    // RGB_565 uses 2 bytes per pixel and drops alpha, so a 100x100 image takes
		      		    // 20,000 bytes instead of 40,000 with ARGB_8888.
		      		    options.inPreferredConfig = Bitmap.Config.RGB_565;
		                bitmap = BitmapFactory.decodeStream(in, null,options);
		                buffIn.close();
		            }
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        if (snapshot != null) {
		            // The snapshot holds the entry's file open, so it is closed whether decoding
		            // succeeds or not.
		            snapshot.close();
		        }
		    }
		    return bitmap;

	 }
	 
	 public void putBitmap(String key, Bitmap bitmap) {
		 DiskLruCache.Editor editor = null;
		    try {
		        editor = diskCache.edit(key);
		        // edit returns null while another edit on the same key is open, and the write is
		        // then skipped.
		        if (editor == null) {
		            return ;
		        }

		        // A false compress result takes the same editor.abort() path as an exception.
		        // IOExceptions from that call are dropped.
		        if (writeBitmap(bitmap, editor)) {    
		            diskCache.flush();
		            editor.commit();                
		        } else {
		        	editor.abort();
		        }
		    } catch (Exception e) {
		        try {
		            if (editor != null) {
		                editor.abort();
		            }
		        } catch (IOException e2) {
		        }
		    }
	 }
	 
	 /**
	  * Opens and closes a snapshot only to test presence; any error counts as absent.
	  */
	 public boolean contains(String key) {
		 DiskLruCache.Snapshot snapshot = null;
		    try {
		        snapshot = diskCache.get(key);
		        return snapshot != null;
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        if (snapshot != null) {
		            snapshot.close();
		        }         
		    }
		    return false;
	 }
}
