/*
 * Resolves and creates the app's folders, using a GifBoom folder on external storage when it is
 * mounted and app-private storage otherwise, and offers stream copy, file copy and recursive
 * delete helpers. Folder getters create missing folders with mkdirs and ignore its result, so a
 * returned folder may not exist.
 */
package com.dranodex.gifboom.util;

import android.os.Environment;

import com.dranodex.gifboom.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

	/**
	 * For example, mounted storage gives <external root>/GifBoom/gifs; otherwise the path is
	 * <files dir>/GifBoom/gifs.
	 */
	public static File getGifsDir() {

		File rootDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			rootDir = Environment.getExternalStorageDirectory();
		else
			rootDir = App.getAppContext().getFilesDir();

		File dir = new File(rootDir.getAbsolutePath() + File.separator
				+ "GifBoom" + File.separator + "gifs");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Uses mkdir, not mkdirs, so it relies on getCacheDir having made the parent. Throws
	 * IOException when creation fails.
	 */
	public static File getCacheSubdir(String subdir) throws IOException {
		// Example: getCacheSubdir(".decoder") returns <cache dir>/.decoder, the folder ImageCache
		// uses.
		File root = getCacheDir();
		File dir = new File(root.getAbsolutePath() + File.separator + subdir);
		if (dir.exists()) {
			return dir;
		}
		if (!dir.mkdir()) {
			throw new IOException("failed to create directory: " + dir);
		}
		return dir;
	}
	

	


	public static void copyStream(InputStream inStream, OutputStream outStream)
			throws IOException {
		final int bufferSize = 1024;

		byte[] buffer = new byte[bufferSize];
		int len;
		// Copies in 1 KB chunks until read returns -1 or 0; neither stream is flushed or closed
		// here, so the caller owns both.
		while ((len = inStream.read(buffer)) > 0) {
			outStream.write(buffer, 0, len);
		}
	}

	public static void copyFile(String sourceFilePath, String destinationFilePath)
			throws IOException {

		// Nested try blocks close the output before the input, and still close the input if
		// opening the output fails; an existing destination file is overwritten.
		InputStream inputStream = new BufferedInputStream(new FileInputStream(
				sourceFilePath));
		try {
			OutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream(destinationFilePath));
			try {
				copyStream(inputStream, outputStream);
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	public static boolean deleteRecursively(File file) {
		// Children are deleted first because File.delete fails on a non-empty folder; their
		// results are ignored, so the return value reflects only the final delete of the given
		// file.
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null on an I/O error, and then the folder is left in place yet
			// true is returned.
			if (files == null)
				return true;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// A missing file returns false; a plain file is simply deleted.
		return file.delete();
	}

	/**
	 * The external cache is GifBoom/.cache; without mounted storage it is the app's own cache
	 * directory.
	 */
	public static File getCacheDir() {
		File dir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File rootDir = Environment.getExternalStorageDirectory();
			dir = new File(rootDir.getAbsolutePath() + File.separator
					+ "GifBoom" + File.separator + ".cache");
		} else
			dir = App.getAppContext().getCacheDir();

		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}
	
	public static File getGalleryDir() {

		File rootDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			rootDir = Environment.getExternalStorageDirectory();
		else
			rootDir = App.getAppContext().getFilesDir();

		File dir = new File(rootDir.getAbsolutePath() + File.separator
				+ "GifBoom" + File.separator + "gallery");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
	
	public static File getHiddenGalleryDir() {

		File rootDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			rootDir = Environment.getExternalStorageDirectory();
		else
			rootDir = App.getAppContext().getFilesDir();

		// Same roots as getGalleryDir but a dot-prefixed .gallery name, which hides the folder
		// from listings that skip dot files.
		File dir = new File(rootDir.getAbsolutePath() + File.separator
				+ "GifBoom" + File.separator + ".gallery");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
}
