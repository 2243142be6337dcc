/*
 * Decodes image files in two passes, first reading only the bounds and then subsampling by a power
 * of two. Every resize goes through fit, which picks one uniform scale, and transform, which
 * applies scale and rotation in a single Matrix. decodePreviewFrame converts NV21 camera data with
 * integer fixed-point arithmetic. createGif orders frame paths by the GifData's direction, decodes
 * each at the GIF size into one reused pixel buffer and streams them to GifEncoder. saveToGallery
 * copies an item's files into a directory named by a fresh random id.
 */
package com.dranodex.gifboom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.model.GifData;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.widget.AnimateDirection;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Decoding, scaling and saving of frames, and the animated GIF built from them. Rotations are in
 * degrees, clockwise.
 */
public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	/**
	 * Decodes at the largest power-of-two reduction that keeps both sides at least width x
	 * height. Returns null when the file cannot be decoded.
	 */
	private static Bitmap decodeSampled(String path, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels, so the size is known before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while one more halving still leaves both sides at or above the target. Example:
		// a 1000x800 file with target 200x200 passes at 2 (500x400) and at 4 (250x200), then fails
		// at 8 (125x100), so sampleSize is 4.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Scales to exactly width x height, then rotates. Always a new bitmap, so callers may recycle
	 * the source.
	 */
	private static Bitmap transform(Bitmap bitmap, int width, int height, int rotation) {
		Matrix matrix = new Matrix();
		// Each axis gets its own factor, so the aspect ratio is not kept here; fit chooses sides
		// that keep it. postRotate applies after scaling, so a 90-degree turn swaps the sides:
		// width 100, height 200 and rotation 90 yield a 200x100 bitmap.
		matrix.setScale(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
		matrix.postRotate(rotation);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can hand back the source itself when nothing changes, e.g. same size and
		// rotation 0. The copy keeps the result distinct, so recycling the source leaves the
		// result usable.
		return result != bitmap ? result : bitmap.copy(bitmap.getConfig(), false);
	}

	/**
	 * Scales keeping the aspect ratio so the bitmap fits in maxWidth x maxHeight (never enlarging
	 * unless enlarge is set), then rotates.
	 */
	private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight, boolean enlarge, int rotation) {
		// The smaller ratio limits both sides. Example: 400x300 into 200x200 gives min(0.5, 0.667)
		// = 0.5, so the result is 200x150.
		float scale = Math.min(maxWidth * 1.0f / bitmap.getWidth(), maxHeight * 1.0f / bitmap.getHeight());
		if (!enlarge) {
			// Without enlarge, a 100x50 bitmap in a 200x200 box keeps scale 1 and stays 100x50.
			scale = Math.min(1.0f, scale);
		}
		// Sides are rounded and kept at least 1 pixel, since createBitmap rejects a zero size. A
		// 1000x1 strip fitted into 100x100 becomes 100x1.
		return transform(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), rotation);
	}

	/**
	 * A cheap decode no smaller than maxWidth x maxHeight; resizeBitmap brings it within.
	 */
	public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
		return decodeSampled(path, maxWidth, maxHeight, config);
	}

	/**
	 * Decodes the file at exactly width x height, turned by rotation.
	 */
	public static Bitmap loadBitmap(String path, int rotation, int width, int height, Bitmap.Config config) {
		Bitmap decoded = decodeSampled(path, width, height, config);
		Bitmap result = transform(decoded, width, height, rotation);
		// The subsampled decode is only an intermediate; transform returned a separate bitmap, so
		// it can be recycled now.
		decoded.recycle();
		return result;
	}

	/**
	 * Same as the five-argument loadBitmap; rotation comes before width and height.
	 */
	public static Bitmap decodeScaled(String path, int rotation, int width, int height, Bitmap.Config config) {
		return loadBitmap(path, rotation, width, height, config);
	}

	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		return decodeSampled(path, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * A thumbnail of the file within width x height, or null when it cannot be decoded.
	 */
	public static Bitmap decodeScaledBitmap(String path, int width, int height) {
		Bitmap decoded = decodeSampledBitmap(path, width, height);
		if (decoded == null) {
			return null;
		}
		// createThumbnail never enlarges, so a file smaller than the box keeps its decoded size.
		Bitmap result = createThumbnail(decoded, width, height);
		decoded.recycle();
		return result;
	}

	/** Shrinks to fit within width x height; a bitmap already within is returned as is. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		// Returns the very same instance here. A caller that recycles its source must first check
		// that the result is a different object.
		if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
			return bitmap;
		}
		return fit(bitmap, maxWidth, maxHeight, false, 0);
	}

	public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		// Unlike resizeBitmap, this always yields a new bitmap and scales small images up until
		// they touch the box.
		return fit(bitmap, maxWidth, maxHeight, true, 0);
	}

	/** Shrinks to fit within width x height, then rotates. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int rotation) {
		return fit(bitmap, width, height, false, rotation);
	}

	/** Scales to fit width x height, up or down, then rotates. */
	public static Bitmap scaleAndRotate(Bitmap bitmap, int width, int height, int rotation) {
		return fit(bitmap, width, height, true, rotation);
	}

	public static Bitmap createThumbnail(Bitmap bitmap, int width, int height) {
		return fit(bitmap, width, height, false, 0);
	}

	/**
	 * A copy of base with overlay drawn at (left, top).
	 */
	public static Bitmap overlayBitmap(Bitmap base, Bitmap overlay, int left, int top) {
		// Canvas needs a mutable bitmap, so the copy is mutable; base itself is left unchanged.
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		// Overlay pixels falling outside the copy are clipped; a null Paint draws with defaults.
		new Canvas(result).drawBitmap(overlay, left, top, null);
		return result;
	}

	/** Writes the bitmap as a JPEG (quality 90). */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			// Runs in finally, so the file handle is released even when compress throws.
			out.close();
		}
	}

	public static void release(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		release(bitmap);
	}

	/**
	 * Turns a camera preview frame into a bitmap. NV21, the cameras' default, is converted here
	 * (full-range BT.601); another format the camera is set to goes through a JPEG.
	 */
	public static Bitmap decodePreviewFrame(byte[] data, Camera.Size size, Camera camera) {
		int width = size.width;
		int height = size.height;
		// The format comes from the camera's current parameters, so data must have been captured
		// with those settings and at this size.
		int format = camera.getParameters().getPreviewFormat();
		if (format != ImageFormat.NV21) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// YuvImage accepts NV21 and YUY2; the JPEG round trip at quality 90 loses some detail.
			new YuvImage(data, format, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
			return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		}
		// The Y plane takes width*height bytes, followed by half-height rows of interleaved
		// chroma, for 1.5 * width * height bytes in all.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Each 2x2 block shares one V,U pair, stored after the Y plane.
			int uvRow = width * height + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				int luma = data[y * width + x] & 0xff;
				// x & ~1 rounds x down to even, so pixels x and x+1 read the same pair, V first
				// and then U. Subtracting 128 centers chroma on zero.
				int v = (data[uvRow + (x & ~1)] & 0xff) - 128;
				int u = (data[uvRow + (x & ~1) + 1] & 0xff) - 128;
				// Coefficients are scaled by 1024, and >> 10 divides back, rounding toward minus
				// infinity. Example: luma 100 and v 50 give 1436 * 50 = 71800, and 71800 >> 10 =
				// 70, so r = 170.
				int r = clamp(luma + ((1436 * v) >> 10));
				int g = clamp(luma - ((352 * u + 731 * v) >> 10));
				int b = clamp(luma + ((1815 * u) >> 10));
				// Alpha is forced to 0xff. Clamping keeps each channel in 0..255, so the shifted
				// bytes cannot overlap.
				pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		// Clips to one byte: -5 becomes 0 and 300 becomes 255.
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}

	/**
	 * The frames in the order they play: a bounce plays forward, then back without repeating
	 * either end, as the preview does.
	 */
	private static List<String> playbackOrder(GifData gifData) {
		ArrayList<String> frames = gifData.getFrames();
		List<String> order = new ArrayList<String>();
		if (gifData.getDirection() == AnimateDirection.REVERSE) {
			for (int i = frames.size() - 1; i >= 0; i--) {
				order.add(frames.get(i));
			}
		} else {
			// FORWARD, and any direction other than REVERSE, plays frames as stored.
			order.addAll(frames);
			if (gifData.getDirection() == AnimateDirection.FORWARDREVERSEFORWARD) {
				// The back pass runs from the second-to-last frame to the second: A B C D becomes
				// A B C D C B, and looping back to A repeats neither end. With one or two frames
				// it adds nothing.
				for (int i = frames.size() - 2; i >= 1; i--) {
					order.add(frames.get(i));
				}
			}
		}
		return order;
	}

	/**
	 * Writes the animated GIF, looping forever, to the path the export keeps in the caption, at
	 * the GifData's size; each frame shows for the frame duration (kept in frameCount by the
	 * export). Progress runs 0-100.
	 */
	public static boolean createGif(GifData gifData, GifProgressListener listener) {
		List<String> frames = playbackOrder(gifData);
		int width = gifData.getWidth();
		int height = gifData.getHeight();
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(gifData.getCaption()));
			GifEncoder encoder = new GifEncoder(out, width, height, 0);
			ImageOptions options = new ImageOptions().setDelay(gifData.getFrameDuration(), TimeUnit.MILLISECONDS);
			// One buffer serves every frame. Each frame is decoded at exactly width x height, so
			// getPixels overwrites the whole buffer.
			int[] pixels = new int[width * height];
			for (int i = 0; i < frames.size(); i++) {
				// Decoded at exact size with rotation 0, so a frame with another aspect ratio is
				// stretched.
				Bitmap frame = loadBitmap(frames.get(i), 0, width, height, Bitmap.Config.ARGB_8888);
				frame.getPixels(pixels, 0, width, 0, 0, width, height);
				// Recycled before encoding, so only one frame bitmap is held at a time.
				frame.recycle();
				encoder.addImage(pixels, width, options);
				// Reports an integer percent after each frame: with 3 frames the listener sees 33,
				// 66 and 100, on the thread running createGif.
				listener.onProgress((i + 1) * 100 / frames.size());
			}
			// Must follow the last addImage to complete the GIF stream.
			encoder.finishEncoding();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "failed to create gif", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The export's step: writes the GIF from the rendered frames before the draft goes on as
	 * UPLOADING, a state in which UploadIntentService no longer builds it.
	 */
	public static boolean prepareFrames(GifData gifData, GifProgressListener listener) {
		return createGif(gifData, listener);
	}

	/**
	 * Copies the item's GIF, thumbnail and (if made) MP4 into a new item directory of the local
	 * gallery: GifBoom/gallery/<32-character id>/<id>.gif, .jpg, .mp4, as LocalGalleryLoader reads
	 * them. A failed copy is logged and leaves no partial directory.
	 */
	public static void saveToGallery(Item item) {
		Context context = App.getAppContext();
		// The one id names both the directory and each copied file.
		String id = TextLinkUtils.randomId();
		File dir = new File(StorageUtils.getGalleryDir(), id);
		try {
			dir.mkdirs();
			String base = dir.getAbsolutePath() + File.separator + id;
			StorageUtils.copyFile(item.getGifPath(context), base + ".gif");
			StorageUtils.copyFile(item.getJpgPath(context), base + ".jpg");
			// Only the MP4 is optional; the GIF and JPG copies are always attempted.
			if (new File(item.getMp4Path(context)).exists()) {
				StorageUtils.copyFile(item.getMp4Path(context), base + ".mp4");
			}
		} catch (IOException e) {
			Log.e(TAG, "failed to save to gallery", e);
			StorageUtils.deleteRecursively(dir);
		}
	}

	/**
	 * The save_to_camera_roll setting's copy, taken by the upload service: the same local gallery.
	 */
	public static void saveToCameraRoll(Item item) {
		saveToGallery(item);
	}
}
