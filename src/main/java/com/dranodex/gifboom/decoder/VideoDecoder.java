/*
 * Wraps jcodec's FrameGrab behind one shared instance. open reads the track's size, frame count
 * and duration and resets the output size. setScreenSize may then change that size; startDecoding
 * or seekTo positions the grab, and getNextDecodedFrame is called until it returns 0. release
 * closes the file, and open calls it first.
 */
package com.dranodex.gifboom.decoder;

import android.util.Log;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the video track of an MP4 frame by frame into RGB_565 pixels (the byte layout of
 * Bitmap.copyPixelsFromBuffer) at the screen size. One video at a time.
 */
public class VideoDecoder {
	/**
	 * Created on first use; every caller shares it.
	 */
	private static VideoDecoder instance;

	private SeekableByteChannel channel;
	private FrameGrab grab;
	private int width;
	private int height;
	private int totalFrames;
	private float duration;
	private int screenWidth;
	private int screenHeight;
	private Picture rgb;
	private Transform transform;

	public static synchronized VideoDecoder getInstance() {
		if (instance == null) {
			instance = new VideoDecoder();
		}
		return instance;
	}

	public boolean open(String path) {
		// Closes any previous video first.
		release();
		try {
			channel = NIOUtils.readableChannel(new File(path));
			grab = FrameGrab.createFrameGrab(channel);
			DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
			Size size = meta.getVideoCodecMeta().getSize();
			width = size.getWidth();
			height = size.getHeight();
			totalFrames = meta.getTotalFrames();
			// The track's duration in seconds times 1000; for example, 2.5 s gives 2500.
			duration = (float) (meta.getTotalDuration() * 1000);
			// Output starts at the video's own size until setScreenSize is called.
			screenWidth = width;
			screenHeight = height;
			return true;
		} catch (IOException e) {
			Log.e("VideoDecoder", "cannot open " + path, e);
		} catch (JCodecException e) {
			Log.e("VideoDecoder", "cannot open " + path, e);
		}
		// On failure no channel or grab stays open, and open returns false.
		release();
		return false;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The size frames are delivered at; by default the video's own. */
	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public void startDecoding() throws IOException, JCodecException {
		grab.seekToFramePrecise(0);
	}

	/** Bytes of one decoded frame: two per pixel at the screen size. */
	public int getNumberOfBytes() {
		// Example: 320x240 needs 153600 bytes; the buffer passed to getNextDecodedFrame must hold
		// this many.
		return screenWidth * screenHeight * 2;
	}

	public int getTotalFrames() {
		return totalFrames;
	}

	/** In milliseconds. */
	public float getDuration() {
		return duration;
	}

	public void seekTo(int millis) throws IOException, JCodecException {
		// Example: 1500 ms seeks to 1.5 s.
		grab.seekToSecondPrecise(millis / 1000.0);
	}

	/**
	 * Decodes the next frame into buffer as RGB_565 (little-endian 16-bit pixels), scaled to the
	 * screen size. Returns the bytes written, or 0 after the last frame.
	 */
	public int getNextDecodedFrame(byte[] buffer) throws IOException {
		Picture frame = grab.getNativeFrame();
		if (frame == null) {
			return 0;
		}
		// The RGB picture is reused and rebuilt only when the frame size changes.
		if (rgb == null || rgb.getWidth() != frame.getWidth() || rgb.getHeight() != frame.getHeight()) {
			rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
		}
		if (transform == null) {
			// The colour transform comes from the first frame's colour space and is kept until
			// release.
			transform = ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB);
		}
		transform.transform(frame, rgb);
		byte[] data = rgb.getPlaneData(0);
		int stride = rgb.getWidth();
		int j = 0;
		for (int y = 0; y < screenHeight; y++) {
			// Nearest-neighbour scaling: for a 320x180 video shown at 160x90, output row 1 takes
			// source row 2 and output column 1 takes source column 2.
			int row = y * height / screenHeight * stride;
			for (int x = 0; x < screenWidth; x++) {
				int i = (row + x * width / screenWidth) * 3;
				// jcodec stores samples as value minus 128, so adding 128 restores 0 to 255.
				int r = data[i] + 128;
				int g = data[i + 1] + 128;
				int b = data[i + 2] + 128;
				// 5 bits red, 6 green, 5 blue; for example, r 255, g 128, b 0 gives 0xFC00,
				// written as low byte 0x00 then high byte 0xFC.
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				buffer[j++] = (byte) pixel;
				buffer[j++] = (byte) (pixel >> 8);
			}
		}
		// Equals screen width times height times 2 whenever a frame was decoded.
		return j;
	}

	public void release() {
		NIOUtils.closeQuietly(channel);
		channel = null;
		grab = null;
		rgb = null;
		// Size, frame count and duration keep their last values.
		transform = null;
	}
}
