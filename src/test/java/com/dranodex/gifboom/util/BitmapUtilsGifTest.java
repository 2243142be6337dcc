/*
 * Exercises GIF writing and reading end to end on Robolectric's native graphics. The first test
 * saves three solid-colour frames as files and has BitmapUtils.createGif build a bounced animation
 * from them. It then decodes the result with GifDecoder to check the size, frame order, delay and
 * reported progress. The second test writes frames with the squareup encoder, patches their
 * disposal bytes and checks that GifDecoder still gives each frame its own colour.
 */
package com.dranodex.gifboom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dranodex.gifboom.model.GifData;
import com.dranodex.gifboom.widget.AnimateDirection;
import com.squareup.gifencoder.DisposalMethod;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsGifTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createGifWritesTheFramesInBounceOrder() throws Exception {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		ArrayList<String> frames = new ArrayList<String>();
		for (int i = 0; i < colors.length; i++) {
			// Sources are 80x60, twice the 40x30 set on GifData below, so the size checks after
			// decoding show that createGif scales the frames.
			Bitmap frame = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
			frame.eraseColor(colors[i]);
			String path = folder.newFile(i + ".jpg").getAbsolutePath();
			BitmapUtils.saveBitmap(frame, path);
			frames.add(path);
		}
		File gif = new File(folder.getRoot(), "out.gif");
		GifData data = new GifData();
		data.setFrames(frames);
		data.setWidth(40);
		data.setHeight(30);
		data.setFrameDuration(200);
		data.setDirection(AnimateDirection.FORWARDREVERSEFORWARD);
		// The output file path goes in through setCaption; the test reads the GIF back from that
		// same path.
		data.setCaption(gif.getAbsolutePath());
		// A one-element array lets the anonymous listener record the last value it got, which must
		// end at 100.
		final int[] progress = { 0 };
		assertTrue(BitmapUtils.createGif(data, new GifProgressListener() {
			@Override
			public void onProgress(int p) {
				progress[0] = p;
			}
		}));
		assertEquals(100, progress[0]);

		// The constructor argument is made unique per run with System.nanoTime.
		GifDecoder decoder = new GifDecoder("gif_test_" + System.nanoTime());
		assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream(gif)));
		assertEquals(40, decoder.width);
		assertEquals(30, decoder.height);
		// Bouncing three frames plays 0,1,2 and then only the inner frame 1 on the way back, so
		// four frames come out: red, green, blue, green.
		int[] expected = { Color.RED, Color.GREEN, Color.BLUE, Color.GREEN };
		assertEquals(expected.length, decoder.getFrameCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(200, decoder.frames.get(i).delay);
			// (20,15) is the centre of the 40x30 output.
			int pixel = decoder.getFrame(i).getPixel(20, 15);
			assertEquals("frame " + i, dominant(expected[i]), dominant(pixel));
		}
	}

	@Test
	public void framesRestoringThePreviousOneDecodeAboveTheThumbnailSize() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GifEncoder encoder = new GifEncoder(out, 160, 120, 0);
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int color : colors) {
			int[] pixels = new int[160 * 120];
			Arrays.fill(pixels, color);
			encoder.addImage(pixels, 160, new ImageOptions().setDisposalMethod(DisposalMethod.RESTORE_TO_PREVIOUS));
		}
		encoder.finishEncoding();
		// The encoder puts the disposal one bit too high; "restore to previous" is 3 in bits 2-4.
		byte[] bytes = out.toByteArray();
		// Each graphic control extension starts with 0x21, then label 0xf9, then block size 4, so
		// byte i+3 is its packed field; 0x0c is 3 shifted left by 2, with the transparency and
		// user-input flags cleared.
		for (int i = 0; i + 3 < bytes.length; i++) {
			if (bytes[i] == 0x21 && (bytes[i + 1] & 0xff) == 0xf9 && bytes[i + 2] == 4) {
				bytes[i + 3] = 0x0c;
			}
		}
		File gif = folder.newFile("restore.gif");
		FileOutputStream file = new FileOutputStream(gif);
		file.write(bytes);
		file.close();

		GifDecoder decoder = new GifDecoder("gif_restore_" + System.nanoTime());
		assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream(gif)));
		assertEquals(colors.length, decoder.getFrameCount());
		for (int i = 0; i < colors.length; i++) {
			// (60,45) lies well inside the 160x120 frame, away from the edges.
			assertEquals("frame " + i, dominant(colors[i]), dominant(decoder.getFrame(i).getPixel(60, 45)));
		}
	}

	/**
	 * Compares only which channel is largest (0 red, 1 green, 2 blue), so colours need not survive
	 * JPEG saving and palette reduction exactly. Ties fall to the later channel; for example, r =
	 * g = 200 and b = 0 gives 1.
	 */
	private static int dominant(int color) {
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		return r > g && r > b ? 0 : g > b ? 1 : 2;
	}
}
