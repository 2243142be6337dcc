/*
 * Exercises the GIF preview screen on a 320x470 dp screen, with native graphics: solid-color JPEG
 * frames go to the preview through its intent, and the test clicks the loop-mode, speed, rotate,
 * filter and add-text controls. It advances the main looper's clock to watch which frame shows.
 * The export helper presses Next and polls until a screen is started for a result or the progress
 * dialog field clears. Tests then decode the written GIF, thumbnail, MP4 and processed frames to
 * check counts, delays and sizes. The text-tool test passes each editor screen's result back by
 * hand, and settle follows actions that post asynchronous work.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodex.gifboom.AddAudioActivity;
import com.dranodex.gifboom.AdvancedSettingsActivity;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.TextToolActivity;
import com.dranodex.gifboom.TextToolOptionsActivity;
import com.dranodex.gifboom.decoder.VideoDecoder;
import com.dranodex.gifboom.gl.GifPreviewGLActivity;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.util.BitmapUtils;
import com.dranodex.gifboom.util.GifDecoder;
import com.dranodex.gifboom.util.StorageUtils;
import com.dranodex.gifboom.widget.EditableTextData;
import com.dranodex.gifboom.widget.EditableTextView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.SeekBar;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Preview (loop mode, speed, rotation, filters), text tool and export (C6-C8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class PreviewExportJobsTest {
	/**
	 * Each test gets fresh frame JPEGs here, deleted afterwards; the export later writes its
	 * processed frames beside them, which the caption check reads back.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Runs before every test; the signup calls and every settle below rely on the backend
		// being started.
		TestBackend.start();
	}

	/**
	 * Colors cycle red, green, blue, yellow, so with count 4 every frame differs and a fifth would
	 * be red again. Files are named by index, so a second call in the same test would fail,
	 * because newFile refuses a name that already exists.
	 */
	private ArrayList<String> frames(int count, int width, int height) throws Exception {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(colors[i % colors.length]);
			String path = folder.newFile(i + ".jpg").getAbsolutePath();
			BitmapUtils.saveBitmap(frame, path);
			paths.add(path);
		}
		return paths;
	}

	/**
	 * A null list leaves the extra out entirely, which is how the missing-paths case is produced;
	 * setup runs create, start and resume before settle drains the posted work.
	 */
	private GifPreviewGLActivity preview(ArrayList<String> paths) throws Exception {
		Intent intent = new Intent(App.getAppContext(), GifPreviewGLActivity.class);
		if (paths != null) {
			intent.putStringArrayListExtra("com.dranodex.gifboom.photo_paths", paths);
		}
		GifPreviewGLActivity activity = Robolectric.buildActivity(GifPreviewGLActivity.class, intent).setup().get();
		TestBackend.settle();
		return activity;
	}

	/** Runs the export from Next until the preview moves on or reports a failure. */
	private ShadowActivity.IntentForResult export(GifPreviewGLActivity activity) throws Exception {
		activity.findViewById(R.id.camera_topbar_rightbutton).performClick();
		ShadowActivity.IntentForResult next = null;
		// At most 60 rounds. The loop ends when a screen has been started for a result, or when
		// the progressDialog field goes null with nothing started; the second case makes a
		// logged-out export return null.
		for (int i = 0; i < 60 && next == null && ReflectionHelpers.getField(activity, "progressDialog") != null; i++) {
			TestBackend.settle();
			next = shadowOf(activity).getNextStartedActivityForResult();
		}
		return next;
	}

	/**
	 * Reads the preview's current frame position by reflection; the cast unboxes it, so a missing
	 * field fails here rather than in an assertion.
	 */
	private static int frameIndex(Activity activity) {
		return (Integer) ReflectionHelpers.getField(activity, "frameIndex");
	}

	@Test
	public void previewTicksInEachLoopModeAtTheChosenSpeed() throws Exception {
		GifPreviewGLActivity activity = preview(frames(4, 160, 120));
		View loopMode = activity.findViewById(R.id.preview_loopmode_imageButton);
		((SeekBar) activity.findViewById(R.id.speed_seekBar)).setProgress(4);
		// Speed progress 4 gives 1111 ms per frame, so each idleFor(1111) below moves exactly one
		// frame.
		assertEquals(1111, (int) (Integer) ReflectionHelpers.getField(activity, "frameDuration"));
		// Rows give the index after each tick for the three modes, reached by one click each.
		// Forward wraps 3 to 0. Reverse continues from index 1 and runs 0,3,2,1,0. Bounce from 0
		// climbs to 3, turns back down to 0 and rises to 1.
		int[][] expected = { { 1, 2, 3, 0, 1 }, { 0, 3, 2, 1, 0 }, { 1, 2, 3, 2, 1, 0, 1 } };
		for (int mode = 0; mode < expected.length; mode++) {
			if (mode > 0) {
				loopMode.performClick();
			}
			for (int step : expected[mode]) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1111));
				assertEquals("mode " + mode, step, frameIndex(activity));
			}
		}
		// Below the frame duration nothing moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// Index 1 is where bounce mode stopped; 900 ms is less than one 1111 ms frame.
		assertEquals(1, frameIndex(activity));

		View previewView = activity.findViewById(R.id.image_preview);
		// The 160x120 input fills the 320-wide screen at the same 4:3 ratio, giving 320x240; a
		// turn swaps this to 240x320, and the text layer follows the preview's new height.
		assertEquals(320, previewView.getWidth());
		assertEquals(240, previewView.getHeight());
		activity.findViewById(R.id.preview_rotate_imageButton).performClick();
		TestBackend.settle();
		assertEquals(240, previewView.getWidth());
		assertEquals(320, previewView.getHeight());
		assertEquals(320, activity.findViewById(R.id.text_frame_view).getHeight());

		ViewGroup filters = (ViewGroup) activity.findViewById(R.id.filter_frame_wrapper);
		// Ten filter buttons, the first selected at start; selecting one deselects the others.
		assertEquals(10, filters.getChildCount());
		assertTrue(filters.getChildAt(0).isSelected());
		filters.getChildAt(3).performClick();
		assertTrue(filters.getChildAt(3).isSelected());
		assertFalse(filters.getChildAt(0).isSelected());
	}

	@Test
	public void tooSmallImageAndMissingPathsCloseThePreviewWithTheirToasts() throws Exception {
		// A width of 63 fails the size check that 160x120 passes in the other tests; the screen
		// finishes at once and shows its toast.
		Activity small = preview(frames(2, 63, 120));
		assertTrue(small.isFinishing());
		assertEquals(small.getString(R.string.error_image_too_small), ShadowToast.getTextOfLatestToast());

		Activity none = preview(null);
		assertTrue(none.isFinishing());
		assertEquals(none.getString(R.string.error_no_photos), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportWritesTheGifMp4AndGalleryCopyThenOpensAddAudio() throws Exception {
		// A signed-in user is needed for the export to go on to the audio screen; compare the
		// logged-out test below.
		TestBackend.signup(TestBackend.uniqueName("maker"));
		AdvancedSettingsActivity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
		// The click turns on saving to the camera roll; the gallery listing taken first lets the
		// end of the test find only the directories the export adds.
		settings.findViewById(R.id.save_to_camera_roll_checkbox).performClick();
		File[] galleryBefore = StorageUtils.getGalleryDir().listFiles();

		GifPreviewGLActivity activity = preview(frames(3, 160, 120));
		View loopMode = activity.findViewById(R.id.preview_loopmode_imageButton);
		loopMode.performClick();
		// Two clicks from forward select bounce, the third mode in the order traced above.
		loopMode.performClick();
		((SeekBar) activity.findViewById(R.id.speed_seekBar)).setProgress(24);
		activity.findViewById(R.id.preview_rotate_imageButton).performClick();
		((ViewGroup) activity.findViewById(R.id.filter_frame_wrapper)).getChildAt(1).performClick();
		TestBackend.settle();

		ShadowActivity.IntentForResult next = export(activity);
		assertNotNull("AddAudioActivity opened", next);
		assertEquals(AddAudioActivity.class.getName(), next.intent.getComponent().getClassName());
		// Request code 400 is how the preview asks AddAudioActivity for its result.
		assertEquals(400, next.requestCode);
		assertEquals(activity.getString(R.string.gif_saved_to_gallery), ShadowToast.getTextOfLatestToast());

		Item item = next.intent.getParcelableExtra("com.dranodex.gifboom.item");
		// Bounce over 3 frames plays 0,1,2,1; the slider at 24 gives 204 ms, stored as 20 cs.
		GifDecoder gif = new GifDecoder("export_" + System.nanoTime());
		// Each decoder gets a unique name, so decodes in different tests do not share one.
		assertEquals(GifDecoder.STATUS_OK, gif.read(new FileInputStream(item.getGifPath(activity))));
		assertEquals(4, gif.getFrameCount());
		List<?> gifFrames = ReflectionHelpers.getField(gif, "frames");
		for (Object frame : gifFrames) {
			assertEquals(200, (int) (Integer) ReflectionHelpers.getField(frame, "delay"));
		}
		// The rotated 160x120 input plays in a 240x320 preview: frames are captured no larger than
		// the input (90x120), and the GIF fits within 120 px.
		assertEquals(90, gif.width);
		assertEquals(120, gif.height);
		BitmapFactory.Options thumb = new BitmapFactory.Options();
		thumb.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.getJpgPath(activity), thumb);
		assertEquals(90, thumb.outWidth);
		assertEquals(120, thumb.outHeight);
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.error_failed_to_generate_mp4)));
		// The MP4 decoder is a shared instance, so it is released once its frame count is checked.
		VideoDecoder mp4 = VideoDecoder.getInstance();
		assertTrue(mp4.open(item.getMp4Path(activity)));
		assertEquals(4, mp4.getTotalFrames());
		mp4.release();

		List<File> added = new ArrayList<File>();
		for (File dir : StorageUtils.getGalleryDir().listFiles()) {
			// A null listing means the gallery directory had no entries to list before, so every
			// directory found now counts as new.
			if (galleryBefore == null || !java.util.Arrays.asList(galleryBefore).contains(dir)) {
				added.add(dir);
			}
		}
		assertEquals(1, added.size());
		// Exactly one new gallery directory, holding three files.
		assertEquals(3, added.get(0).list().length);
	}

	@Test
	public void exportWhileLoggedOutStopsAfterTheGif() throws Exception {
		// Only the backend was started here and no one signed up, so the export ends with the
		// progress dialog and no next screen, and the helper returns null.
		GifPreviewGLActivity activity = preview(frames(2, 160, 120));
		assertNull(export(activity));
		assertEquals(activity.getString(R.string.gif_saved_to_gallery), ShadowToast.getTextOfLatestToast());
		// With no next screen there is no intent carrying the item, so it is read from the
		// preview's own field.
		Item item = ReflectionHelpers.getField(activity, "item");
		GifDecoder gif = new GifDecoder("export_" + System.nanoTime());
		assertEquals(GifDecoder.STATUS_OK, gif.read(new FileInputStream(item.getGifPath(activity))));
		assertEquals(2, gif.getFrameCount());
		// Without a turn the GIF stays landscape at 120x90; compare 90x120 after the rotation in
		// the export test above.
		assertEquals(120, gif.width);
		assertEquals(90, gif.height);
	}

	/** The intent as a device hands it to the screen started: a parcelled copy. */
	private static Intent delivered(Intent intent) {
		// The write-and-read round trip copies the intent as a real delivery would. Resetting the
		// position to 0 is needed before reading. The extras class loader is set so the app's own
		// parcelable extras can be read back from the copy.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		copy.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
		parcel.recycle();
		return copy;
	}

	/** On a wide screen, where the overlay is narrower than the preview allows. */
	@Test
	@Config(qualifiers = "w720dp-h1100dp-mdpi")
	public void anOverlayKeepsItsWidthWhenThePreviewTurns() throws Exception {
		// The wide qualifier on this test overrides the class's 320 dp screen.
		GifPreviewGLActivity activity = preview(frames(2, 160, 120));
		activity.findViewById(R.id.preview_addtext_imageButton).performClick();
		EditableTextData data = new EditableTextData();
		data.setText("Hi");
		// Answers the text-tool request the add-text button just started, as if the tool had
		// returned "Hi".
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("com.dranodex.gifboom.textdata", data));
		TestBackend.settle();
		View overlay = ((ViewGroup) activity.findViewById(R.id.text_frame_view)).getChildAt(0);
		int width = overlay.getWidth();
		// Four quarter turns bring the preview back to where it began, and the overlay width is
		// checked after each turn.
		for (int turn = 0; turn < 4; turn++) {
			activity.findViewById(R.id.preview_rotate_imageButton).performClick();
			TestBackend.settle();
			assertEquals(width, overlay.getWidth());
		}
	}

	private static void touch(View view, int action, int x, int y) {
		// The coordinates are local to the view, because the event goes straight to its
		// dispatchTouchEvent; recycling hands the event back to the pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void textToolStylesAnOverlayThatMovesIsDrawnIntoTheExportAndGoesWhenEmptied() throws Exception {
		ArrayList<String> paths = frames(2, 160, 120);
		GifPreviewGLActivity activity = preview(paths);
		activity.findViewById(R.id.preview_addtext_imageButton).performClick();
		ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 401 marks a text-tool request, separate from the 400 used for the audio
		// screen.
		assertEquals(401, open.requestCode);
		TextToolActivity tool = Robolectric.buildActivity(TextToolActivity.class, open.intent).setup().get();
		((EditText) tool.findViewById(R.id.text_tool_editText)).setText("Hi");
		tool.findViewById(R.id.camera_topbar_leftbutton).performClick();
		ShadowActivity.IntentForResult openOptions = shadowOf(tool).getNextStartedActivityForResult();
		// The controller is kept so that the state of this first instance can be saved before the
		// screen is made again.
		ActivityController<TextToolOptionsActivity> optionsScreen = Robolectric.buildActivity(TextToolOptionsActivity.class, delivered(openOptions.intent)).setup();
		TextToolOptionsActivity options = optionsScreen.get();

		options.findViewById(R.id.tableRow1).performClick();
		TestBackend.settle();
		DialogFragment fonts = (DialogFragment) options.getSupportFragmentManager().findFragmentByTag("FontPickerDialog");
		((ListView) fonts.getDialog().findViewById(R.id.fonts_list_view)).performItemClick(null, 2, 2);
		assertEquals("Pacifico", ((TextView) options.findViewById(R.id.font_textView)).getText().toString());
		options.findViewById(R.id.tableRow3).performClick();
		TestBackend.settle();
		GridView palette = (GridView) ((ViewGroup) ((DialogFragment) options.getSupportFragmentManager().findFragmentByTag("ColorPickerDialog")).getView()).getChildAt(0);
		// Palette cell 5 is the color that the overlay later reports as 0xFFFF0000.
		palette.performItemClick(palette.getAdapter().getView(5, null, palette), 5, 5);
		// The device turns before Done: made again from its intent and saved state, the screen keeps the picks.
		Bundle saved = new Bundle();
		// The state comes from the first instance; the new one is built from the same parcelled
		// intent and restored from that bundle.
		optionsScreen.saveInstanceState(saved);
		options = Robolectric.buildActivity(TextToolOptionsActivity.class, delivered(openOptions.intent)).setup(saved).get();
		assertEquals("Pacifico", ((TextView) options.findViewById(R.id.font_textView)).getText().toString());
		options.findViewById(R.id.camera_topbar_rightbutton).performClick();
		// Results go back by hand along the chain: options to tool, then tool to preview, each
		// with the request intent that opened it.
		shadowOf(tool).receiveResult(openOptions.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		tool.findViewById(R.id.camera_topbar_rightbutton).performClick();
		shadowOf(activity).receiveResult(open.intent, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
		TestBackend.settle();

		ViewGroup textFrame = (ViewGroup) activity.findViewById(R.id.text_frame_view);
		assertEquals(1, textFrame.getChildCount());
		EditableTextView overlay = (EditableTextView) textFrame.getChildAt(0);
		EditableTextData data = overlay.getTextData();
		assertEquals("Hi", data.getText());
		assertEquals("Pacifico", data.getFont().getName());
		assertEquals(0xFFFF0000, data.getTextColor());
		// A drag from (100,60) to (130,80) should move the overlay by exactly +30 and +20.
		int left = overlay.getLeft(), top = overlay.getTop();
		touch(overlay, MotionEvent.ACTION_DOWN, 100, 60);
		touch(overlay, MotionEvent.ACTION_MOVE, 130, 80);
		touch(overlay, MotionEvent.ACTION_UP, 130, 80);
		assertEquals(left + 30, overlay.getLeft());
		assertEquals(top + 20, overlay.getTop());

		// GL reads back blank (black) frames: anything bright in them is the caption.
		export(activity);
		// The export writes each processed frame next to its input, with ".processed.jpg" appended
		// to the path.
		Bitmap frame = BitmapFactory.decodeFile(paths.get(0) + ".processed.jpg");
		boolean caption = false;
		// Both loops stop at the first pixel whose red channel is above 128.
		for (int y = 0; y < frame.getHeight() && !caption; y++) {
			for (int x = 0; x < frame.getWidth() && !caption; x++) {
				caption = Color.red(frame.getPixel(x, y)) > 128;
			}
		}
		assertTrue(caption);

		// The export leaves it unselected, without handles: a tap on its delete corner only selects it.
		assertFalse(overlay.getSelected());
		// (5,5) is the top-left corner, where the delete handle sits when the overlay is selected.
		touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
		touch(overlay, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(1, textFrame.getChildCount());
		assertTrue(overlay.getSelected());

		// The re-edit handle (bottom left) reopens the editor; coming back empty deletes the overlay.
		touch(overlay, MotionEvent.ACTION_DOWN, 5, overlay.getHeight() - 5);
		touch(overlay, MotionEvent.ACTION_UP, 5, overlay.getHeight() - 5);
		ShadowActivity.IntentForResult reedit = shadowOf(activity).getNextStartedActivityForResult();
		// The re-edit request carries the overlay's current text data, which is why the text still
		// reads "Hi".
		EditableTextData again = reedit.intent.getParcelableExtra("com.dranodex.gifboom.textdata");
		assertEquals("Hi", again.getText());
		again.setText("");
		shadowOf(activity).receiveResult(reedit.intent, Activity.RESULT_OK, new Intent().putExtra("com.dranodex.gifboom.textdata", again));
		assertEquals(0, textFrame.getChildCount());
	}
}
