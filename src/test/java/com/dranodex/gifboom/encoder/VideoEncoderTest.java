package com.dranodex.gifboom.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dranodex.gifboom.decoder.VideoDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEncoderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void encodedMp4DecodesBackFrameByFrame() throws Exception {
		String path = new File(folder.getRoot(), "clip.mp4").getAbsolutePath();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK };
		VideoEncoder encoder = new VideoEncoder();
		assertTrue(encoder.openFile(path, 64, 48, 100));
		for (int i = 0; i < colors.length; i++) {
			Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565);
			frame.eraseColor(colors[i]);
			encoder.addImage(i, frame);
		}
		encoder.closeFile();

		VideoDecoder decoder = VideoDecoder.getInstance();
		assertTrue(decoder.open(path));
		assertEquals(64, decoder.getWidth());
		assertEquals(48, decoder.getHeight());
		assertEquals(colors.length, decoder.getTotalFrames());
		assertEquals(500f, decoder.getDuration(), 1f);
		decoder.setScreenSize(32, 24);
		decoder.startDecoding();
		byte[] buffer = new byte[decoder.getNumberOfBytes()];
		assertEquals(32 * 24 * 2, buffer.length);
		int frames = 0;
		while (decoder.getNextDecodedFrame(buffer) == buffer.length) {
			if (frames == 0) {
				// RGB_565, low byte first: pure red is 0xF800.
				int pixel = (buffer[0] & 0xff) | (buffer[1] & 0xff) << 8;
				assertTrue((pixel >> 11) > 24 && (pixel & 0x1f) < 8);
			}
			frames++;
		}
		assertEquals(colors.length, frames);
		decoder.release();
	}
}
