/*
 * Encodes frames with jcodec's SequenceEncoder. openFile creates the channel, the encoder and one
 * reusable RGB picture and pixel array. addImage fills them from each bitmap and encodes the
 * frame, and closeFile finishes the stream and closes the channel.
 */
package com.dranodex.gifboom.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/**
 * Writes bitmaps as an H.264 MP4, one frame per addImage, each shown for the frame duration given
 * to openFile.
 */
public class VideoEncoder {
	private SeekableByteChannel channel;
	private SequenceEncoder encoder;
	private Picture picture;
	private int[] pixels;
	private int width;
	private int height;

	/**
	 * width and height must be even. Returns false when the file cannot be created.
	 */
	public boolean openFile(String path, int width, int height, int frameDurationMs) {
		try {
			channel = NIOUtils.writableChannel(new File(path));
			// One tick per millisecond, frameDurationMs ticks per frame.
			encoder = new SequenceEncoder(channel, Rational.R(1000, frameDurationMs), Format.MOV, Codec.H264, null);
			this.width = width;
			this.height = height;
			picture = Picture.create(width, height, ColorSpace.RGB);
			// Reused for every frame, so each bitmap must match width and height.
			pixels = new int[width * height];
			return true;
		} catch (IOException e) {
			Log.e("VideoEncoder", "cannot open " + path, e);
			NIOUtils.closeQuietly(channel);
			return false;
		}
	}

	/**
	 * Appends the bitmap (of the size given to openFile) as the next frame and recycles it.
	 * frameIndex is the frame's place in the source list; frames play in the order they are added.
	 */
	public void addImage(int frameIndex, Bitmap bitmap) throws IOException {
		// ARGB ints, one per pixel; the alpha is dropped below.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// jcodec keeps samples as signed bytes, value - 128.
		byte[] rgb = picture.getPlaneData(0);
		for (int i = 0, j = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// Example: 0xFF336699 gives 51 - 128 = -77, 102 - 128 = -26 and 153 - 128 = 25.
			rgb[j++] = (byte) (((c >> 16) & 0xff) - 128);
			rgb[j++] = (byte) (((c >> 8) & 0xff) - 128);
			rgb[j++] = (byte) ((c & 0xff) - 128);
		}
		encoder.encodeNativeFrame(picture);
		// The caller must not use the bitmap after this.
		bitmap.recycle();
	}

	public void closeFile() throws IOException {
		try {
			// The channel is closed even if finishing throws.
			encoder.finish();
		} finally {
			NIOUtils.closeQuietly(channel);
		}
	}
}
