/*
 * Moves images between Android bitmaps and GLES 2 textures in both directions. The bitmap overload
 * creates a texture, sets its parameters and uploads level 0. The resource overload decodes an
 * image, hands it to the bitmap overload and then frees its own bitmap. captureBitmap reads a
 * framebuffer rectangle into a direct buffer and draws it, scaled and flipped, into a new bitmap.
 */
package com.dranodex.gifboom.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Uploads bitmaps as GL textures and reads the framebuffer back. Call on the GL thread.
 */
public class TextureLoader {

	/**
	 * Returns the texture name, or -1 when no texture could be made. Linear filtering and edge
	 * clamping, so images of any size work in GLES 2.
	 */
	public static int loadTexture(Bitmap bitmap) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		// glGenTextures leaves 0 when it fails, because 0 is never a generated name, so -1 is the
		// failure value callers see.
		if (textures[0] == 0) {
			return -1;
		}
		// The parameter calls and the upload below act on whichever texture is bound, so binding
		// must come first; this texture is still bound when the method returns.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Only level 0 is uploaded and no mipmaps are made, which is enough because the min filter
		// is LINEAR.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return textures[0];
	}

	/**
	 * Loads an image resource (the raw curve strips) as a texture. scaled=false keeps its pixels
	 * as stored, which a lookup table needs. Returns -1 when the image cannot be decoded.
	 */
	public static int loadTexture(int resId, Context context, boolean scaled) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = scaled;
		InputStream in = context.getResources().openRawResource(resId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed whether or not decoding throws; a failure to close is ignored,
			// since the decode has already finished.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (bitmap == null) {
			return -1;
		}
		int texture = loadTexture(bitmap);
		// GL keeps its own copy of the pixels once they are uploaded, so the bitmap can be freed
		// right away.
		bitmap.recycle();
		return texture;
	}

	/**
	 * Reads width x height pixels at (x, y) of the framebuffer into a bitmap of scaleX*width by
	 * scaleY*height, turned upright (GL rows run bottom to top). A null config gives ARGB_8888.
	 */
	public static Bitmap captureBitmap(int x, int y, int width, int height, float scaleX, float scaleY, Bitmap.Config config) {
		// The buffer takes 4 bytes per RGBA pixel; for example, 320x240 needs 307200 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		// The position goes back to 0 so that copyPixelsFromBuffer reads from the first pixel.
		pixels.rewind();
		// ARGB_8888 bitmaps store their pixels as R, G, B, A bytes: the layout GL returns.
		Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		raw.copyPixelsFromBuffer(pixels);

		// Target sizes are rounded; for example, width 320 with scaleX 0.5 gives 160.
		Bitmap result = Bitmap.createBitmap(Math.round(width * scaleX), Math.round(height * scaleY),
				config != null ? config : Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		// A negative y scale mirrors the rows, and the translate moves them back into view. For
		// example, with scaleY 1 and height 240, source row 0 lands at y 240 (the bottom) and row
		// 240 lands at y 0.
		matrix.setScale(scaleX, -scaleY);
		matrix.postTranslate(0, result.getHeight());
		// FILTER_BITMAP_FLAG smooths the image when scaleX or scaleY is not 1.
		new Canvas(result).drawBitmap(raw, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		raw.recycle();
		return result;
	}
}
