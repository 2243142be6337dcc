/*
 * Robolectric tests that drive the app's capture and import screens and check what each screen
 * passes on to the next. setUp starts the test backend, signs up a user and installs MediaStoreDb,
 * an in-memory media store that the helpers fill with rows pointing at files in a temporary
 * folder. Camera tests push NV21 buffers through the shadow camera with frame(), which counts
 * consumed buffers in the shared field delivered, so every new Camera must reset that count.
 * started() runs the main looper until a start intent appears, and open() builds that screen.
 * Tests then read the frame paths from the intent and judge saved images by the green value of
 * their centre pixel.
 */
package com.dranodex.gifboom.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.dranodex.gifboom.AlbumListActivity;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.CameraActivity;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.PhotoAlbumGifPickerActivity;
import com.dranodex.gifboom.PhotoAlbumPhotosPickerActivity;
import com.dranodex.gifboom.PhotoAlbumVideoPickerActivity;
import com.dranodex.gifboom.PhotosPickerActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.TestBackend;
import com.dranodex.gifboom.VideoSlicerActivity;
import com.dranodex.gifboom.encoder.VideoEncoder;
import com.dranodex.gifboom.gl.GifPreviewGLActivity;
import com.dranodex.gifboom.model.MediaType;
import com.dranodex.gifboom.widget.RangeSeekBar;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Camera recording, album imports (photos, video slices, GIFs) and choosing frames (issue 12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobsTest {
	/**
	 * Intent extra key under which the screens hand each other lists of frame file paths; every
	 * check of what the next screen receives reads it.
	 */
	private static final String PATHS = "com.dranodex.gifboom.photo_paths";

	/**
	 * Every media file lives here, so each row's _data path points into a folder that is removed
	 * after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Index of the next callback buffer that frame() fills, counted in the current Camera's list
	 * of added buffers; it goes back to zero whenever a new Camera is opened.
	 */
	private int delivered;
	/**
	 * Source of date_added values. It starts at the uptime in setUp and is pre-incremented for
	 * each row, so rows get distinct values that rise in insertion order.
	 */
	private long clock;

	@Before
	public void setUp() throws Exception {
		// The backend and a fresh signed-up user exist before any screen is built, so the main
		// screen opens as that user.
		TestBackend.start();
		TestBackend.signup(TestBackend.uniqueName("shooter"));
		// ShadowCamera keeps camera info statically, so entries from an earlier test are cleared;
		// tests that need a front and back camera add their own.
		ShadowCamera.clearCameraInfo();
		// Routes every content resolver call on the media store authority to a new MediaStoreDb,
		// so each test starts with empty tables.
		Robolectric.setupContentProvider(MediaStoreDb.class, MediaStore.AUTHORITY);
		clock = SystemClock.uptimeMillis();
	}

	/** The device's media store: rows of the images and video tables, each naming a file. */
	public static class MediaStoreDb extends ContentProvider {
		/**
		 * Every cursor the provider hands out, kept in a static list so a test can later check
		 * that the app closed it. Only the test that reads it clears it, so it otherwise grows
		 * across tests.
		 */
		static final List<Cursor> queried = new ArrayList<Cursor>();
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, which is lost with the provider.
			db = SQLiteDatabase.create(null);
			// Both tables have the same columns: the file path, the album bucket id and name that
			// the album list groups by, the MIME type and the date added.
			for (String table : new String[] { "images", "video" }) {
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
						+ " bucket_display_name TEXT, mime_type TEXT, date_added INTEGER)");
			}
			return true;
		}

		private static String table(Uri uri) {
			// Any URI with a "video" path segment, such as the external video content URI, goes to
			// the video table; every other URI, including the images URIs, goes to images.
			return uri.getPathSegments().contains("video") ? "video" : "images";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Projection, selection, arguments and sort order pass straight through, with no
			// grouping. The cursor is recorded before it is returned so a test can later check
			// that the caller closed it.
			Cursor cursor = db.query(table(uri), projection, selection, args, null, null, sort);
			queried.add(cursor);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the table URI, as the real media store returns item
			// URIs.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		/**
		 * Rows are never changed, deleted or typed through this provider, so these report nothing
		 * done.
		 */
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** A camera the system refuses to open. */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int id) {
			// Every open fails the way a refused camera connection does, so both the first open
			// and a camera switch hit the error path.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * Inserts a media row whose _data names a file in the temporary folder and returns that file
	 * without creating it; callers write its contents afterwards, and folder.newFile is not
	 * involved.
	 */
	private File media(Uri table, String name, int bucket, String bucketName, String mime) throws Exception {
		File file = new File(folder.getRoot(), name);
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		row.put("bucket_id", bucket);
		row.put("bucket_display_name", bucketName);
		row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		row.put(MediaStore.MediaColumns.DATE_ADDED, ++clock);
		App.getAppContext().getContentResolver().insert(table, row);
		return file;
	}

	private File photo(String name, int bucket, String bucketName, int width, int color) throws Exception {
		File file = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, bucket, bucketName, "image/jpeg");
		// Photos are always 4:3, for example 1280 wide gives 960 high, 320 gives 240 and 64 gives
		// 48.
		Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// A flat colour at quality 95 decodes back close enough for the tolerances used in the
		// brightness checks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	private static void idle(long millis) throws InterruptedException {
		// Advances the paused main looper's clock by the given time and runs the tasks that become
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// A short real sleep lets work on other threads move on between looper steps.
		Thread.sleep(20);
	}

	/** Runs the main looper and its clock until the screen starts another one. */
	private static Intent started(Activity from, Class<? extends Activity> screen) throws Exception {
		// Up to 400 rounds of 100 ms of looper time, about 40 simulated seconds, with a 20 ms real
		// sleep in each round. The first intent found must name the expected screen, or the
		// assertion fails.
		for (int i = 0; i < 400; i++) {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				assertEquals(screen.getName(), next.getComponent().getClassName());
				return next;
			}
			idle(100);
		}
		fail("nothing started from " + from.getClass().getSimpleName());
		return null;
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		// The intent that started() returned is given to the new screen, so its extras reach it
		// through create, start and resume.
		T next = Robolectric.buildActivity(screen, started(from, screen)).setup().get();
		idle(100);
		return next;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int brightness(String path) {
		// For greys, red, green and blue match, so green alone gives the grey level. A neutral
		// NV21 frame filled with 100 should read close to 100.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return Color.green(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
	}

	/** The CAMERA tab of the main screen, as a logged-in user taps it. */
	private CameraActivity openCamera() throws Exception {
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		// The camera screen opens a new Camera whose buffer list starts empty.
		delivered = 0;
		return open(main, CameraActivity.class);
	}

	private static Camera camera(CameraActivity activity) {
		// Reads the activity's private camera field so the test can reach the Camera object the
		// screen uses.
		return ReflectionHelpers.getField(activity, "camera");
	}

	/** An NV21 preview frame of one grey, put in the next buffer the app queued, as the camera does. */
	private void frame(CameraActivity activity, int grey) throws Exception {
		ShadowCamera camera = shadowOf(camera(activity));
		List<byte[]> queued = camera.getAddedCallbackBuffers();
		// Waits in real time, up to 200 × 25 ms = 5 s, until the app has queued a buffer beyond
		// those already used, so a frame never overwrites a buffer the app is still holding.
		for (int i = 0; queued.size() <= delivered; i++) {
			assertTrue("no buffer came back to the camera", i < 200);
			Thread.sleep(25);
		}
		byte[] buffer = queued.get(delivered++);
		// The first 640 × 480 bytes are the luma plane, so the filler assumes a 640 × 480 preview.
		// The rest holds the interleaved chroma, and 128 there means no colour. For the
		// 460800-byte buffer NV21 needs at that size, 153600 bytes are chroma.
		Arrays.fill(buffer, 0, 640 * 480, (byte) grey);
		Arrays.fill(buffer, 640 * 480, buffer.length, (byte) 128);
		// Hands the buffer to the preview callback the app registered, as the camera would after
		// capturing a frame.
		camera.invokePreviewCallback(buffer);
	}

	private static void tap(View view) {
		long down = SystemClock.uptimeMillis();
		// Touch events go straight to the cell instead of performClick, so the picker's own touch
		// and gesture handling decides what the tap means; the up event comes 50 ms after the
		// down.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private void tapCell(Activity picker, int position) throws Exception {
		ViewGroup grid = (ViewGroup) picker.findViewById(R.id.photos_gridview);
		tap(grid.getChildAt(position));
		idle(400);
	}

	private void doubleTapCell(Activity picker, int position) throws Exception {
		View cell = ((ViewGroup) picker.findViewById(R.id.photos_gridview)).getChildAt(position);
		tap(cell);
		// Because tap() reads the uptime each time, the second tap starts 100 ms after the first,
		// close enough to count as a double tap.
		SystemClock.sleep(100);
		tap(cell);
		idle(400);
	}

	private static int gridCount(Activity picker) {
		// Counts the adapter's items rather than child views, so cells not laid out are counted
		// too.
		return ((AdapterView<?>) picker.findViewById(R.id.photos_gridview)).getAdapter().getCount();
	}

	/** Camera → import → one of the import options → the album list → the album named. */
	private <T extends Activity> T album(int option, MediaType type, String name, Class<T> picker) throws Exception {
		// Import options index the dialog's list: the tests use 0 for photos, 1 for videos and 2
		// for GIFs, and the album type extra must carry the matching MediaType code.
		CameraActivity camera = openCamera();
		camera.findViewById(R.id.camera_import_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		Intent intent = started(camera, AlbumListActivity.class);
		assertEquals(type.getCode(), intent.getIntExtra("com.dranodex.gifboom.albumtype", -1));
		AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
		TestBackend.settle();
		idle(100);
		ListView list = (ListView) albums.findViewById(R.id.listView_albums);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row fresh, so rows that are off
			// screen can be matched too.
			View row = list.getAdapter().getView(i, null, list);
			// Album titles look like "Trip (1)", the name followed by its count in brackets, so
			// the match uses the name plus " (" and a name that is a prefix of another album is
			// not picked.
			if (((TextView) row.findViewById(R.id.titleTextView)).getText().toString().startsWith(name + " (")) {
				list.performItemClick(row, i, i);
				T screen = open(albums, picker);
				TestBackend.settle();
				idle(100);
				return screen;
			}
		}
		fail("no album " + name);
		return null;
	}

	@Test
	public void cameraRecordsContinuouslyAndNextOpensTheFramePicker() throws Exception {
		CameraActivity camera = openCamera();
		// The Next button stays hidden until something has been recorded.
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.camera_topbar_rightbutton).getVisibility());
		camera.findViewById(R.id.shutter_button).performClick();
		for (int i = 0; i < 3; i++) {
			// Kept frames have greys 40, 100 and 160. Each is followed by a 250 frame that arrives
			// too soon, and the 230 ms real sleep lets the next kept frame pass the interval.
			frame(camera, 40 + 60 * i);
			frame(camera, 250); // within the frame interval (200 ms of the app's clock): not kept
			Thread.sleep(230);
		}
		// Three frames were kept and all three 250 frames were dropped.
		assertEquals("3", text(camera, R.id.counter_textView));
		camera.findViewById(R.id.shutter_button).performClick();
		// A frame after the second shutter tap must not be added, since recording has stopped.
		frame(camera, 250);
		camera.findViewById(R.id.camera_topbar_rightbutton).performClick();

		ArrayList<String> frames = started(camera, PhotosPickerActivity.class).getStringArrayListExtra(PATHS);
		assertEquals(3, frames.size());
		// The frames were saved before the stop, which then tells that the session is saved.
		boolean saved = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			saved |= "com.dranodex.gifboom.save_complete".equals(sent.getAction());
		}
		assertTrue(saved);
		for (int i = 0; i < 3; i++) {
			// Files are named original.0.jpg, original.1.jpg and so on, in capture order, and keep
			// the full 640 × 480 preview size and the grey that was sent.
			assertTrue(frames.get(i).endsWith("original." + i + ".jpg"));
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(frames.get(i), size);
			assertEquals(640, size.outWidth);
			assertEquals(480, size.outHeight);
			assertEquals(40 + 60 * i, brightness(frames.get(i)), 4);
		}
	}

	@Test
	public void burstShotsAndTheCountdownTakeOneFrameEach() throws Exception {
		CameraActivity camera = openCamera();
		// Switches to single-shot mode, in which the camera mode button is selected.
		camera.findViewById(R.id.record_mode_switch).performClick();
		assertTrue(camera.findViewById(R.id.camera_mode_camera_button).isSelected());
		// Before the shutter a frame is not captured and the counter stays hidden.
		frame(camera, 100);
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.counter_textView).getVisibility());

		camera.findViewById(R.id.shutter_button).performClick();
		// One shutter tap takes one frame: the second frame is ignored and the counter shows 1.
		frame(camera, 100);
		frame(camera, 100);
		assertEquals("1", text(camera, R.id.counter_textView));

		camera.findViewById(R.id.camera_timer_imageButton).performClick();
		assertEquals("5", text(camera, R.id.camera_timer_textView));
		// The timer starts at 5 and shows 3 after 2.1 s; a frame sent during the countdown is not
		// taken.
		idle(2100);
		assertEquals("3", text(camera, R.id.camera_timer_textView));
		frame(camera, 100);
		assertEquals("1", text(camera, R.id.counter_textView));
		// After 5.1 s in all the countdown is gone, and of the next two frames only one is taken.
		idle(3000);
		assertEquals(View.GONE, camera.findViewById(R.id.camera_timer_textView).getVisibility());
		frame(camera, 100);
		frame(camera, 100);
		assertEquals("2", text(camera, R.id.counter_textView));

		// A tap on the timer while it counts cancels it.
		camera.findViewById(R.id.camera_timer_imageButton).performClick();
		camera.findViewById(R.id.camera_timer_imageButton).performClick();
		// After the cancel, even 6 s later no frame is taken.
		idle(6000);
		frame(camera, 100);
		assertEquals("2", text(camera, R.id.counter_textView));
		// The burst button turns the mode switch off, which puts the screen back in continuous
		// mode.
		camera.findViewById(R.id.camera_mode_burst_button).performClick();
		assertFalse(((CompoundButton) camera.findViewById(R.id.record_mode_switch)).isChecked());

		// Continuous mode: a shutter tap during the countdown starts it again, and only then does recording begin.
		camera.findViewById(R.id.camera_timer_imageButton).performClick();
		idle(2100);
		// The shutter tap 2.1 s into the countdown restarts it at 5, so 3 s later it is still
		// showing.
		camera.findViewById(R.id.shutter_button).performClick();
		assertEquals("5", text(camera, R.id.camera_timer_textView));
		idle(3000);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_timer_textView).getVisibility());
		frame(camera, 100);
		assertEquals("2", text(camera, R.id.counter_textView));
		// Recording starts only when the restarted countdown ends; the frame sent while it still
		// showed left the counter at 2.
		idle(2100);
		assertEquals(View.GONE, camera.findViewById(R.id.camera_timer_textView).getVisibility());
		Thread.sleep(230); // continuous frames are spaced by the app's wall clock, 200 ms after the last burst frame
		frame(camera, 100);
		assertEquals("3", text(camera, R.id.counter_textView));
	}

	@Test
	public void flashGridZoomAndSwitchingCameras() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// The zoom limits are written before the screen opens; the zoom bar assertions below
		// expect the app to use them.
		Camera.Parameters lens = Camera.open(0).getParameters();
		lens.set("zoom-supported", "true");
		lens.set("max-zoom", "30");

		SensorManager sensors = (SensorManager) App.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		// With an accelerometer present the screen can register its orientation listener, which
		// the listener counts below check.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GifBoomActivity main = Robolectric.buildActivity(GifBoomActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, started(main, CameraActivity.class)).setup();
		CameraActivity activity = screen.get();
		delivered = 0;
		// The orientation sensor is listened to only while the screen is in front.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		screen.pause();
		assertEquals(0, shadowOf(sensors).getListeners().size());
		screen.resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		Camera first = camera(activity);
		SeekBar zoom = (SeekBar) activity.findViewById(R.id.camera_zoom_seekBar);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		// A progress of 50 gives zoom 15 when max-zoom is 30, half of the range.
		zoom.setProgress(50);
		assertEquals(15, first.getParameters().getZoom());

		activity.findViewById(R.id.flash_button).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, first.getParameters().getFlashMode());
		assertTrue(activity.findViewById(R.id.flash_button).isSelected());
		activity.findViewById(R.id.flash_button).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, first.getParameters().getFlashMode());

		activity.findViewById(R.id.camera_grid_imageButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_gridView).getVisibility());
		activity.findViewById(R.id.camera_grid_imageButton).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.camera_gridView).getVisibility());

		assertEquals(View.VISIBLE, activity.findViewById(R.id.switch_camera_button).getVisibility());
		activity.findViewById(R.id.switch_camera_button).performClick();
		// Switching releases the old Camera, opens id 1 and starts its preview, so delivered is
		// reset before buffers of the new Camera are filled.
		assertTrue(shadowOf(first).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		delivered = 0;
		activity.findViewById(R.id.shutter_button).performClick();
		frame(activity, 90);
		assertEquals("1", text(activity, R.id.counter_textView));
		activity.findViewById(R.id.switch_camera_button).performClick();
		// A second switch goes back to camera 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void aCameraThatWillNotOpenShowsItsToast() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		// The back camera keeps the default facing value, CAMERA_FACING_BACK, so both ids exist
		// and the switch button has somewhere to go.
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		CameraActivity camera = openCamera();
		String error = camera.getString(R.string.error_failed_to_open_camera);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// The toast history is reset so the next assertion can only pass on a new toast from the
		// switch.
		ShadowToast.reset();
		camera.findViewById(R.id.switch_camera_button).performClick();
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingStopsAtSixtyFramesAndDoubleTapChoosesThemAll() throws Exception {
		// With a 20 ms frame duration and 30 ms real sleeps every frame is kept, until the cap of
		// 60 stops recording.
		App.getPrefs().edit().putLong("camera_frame_duration", 20L).commit();
		CameraActivity camera = openCamera();
		camera.findViewById(R.id.shutter_button).performClick();
		for (int i = 0; i < 61; i++) {
			frame(camera, i * 4);
			Thread.sleep(30);
		}
		// No Next tap is needed: the 61st frame makes the screen open the frame picker by itself.
		PhotosPickerActivity picker = open(camera, PhotosPickerActivity.class);
		assertEquals(60, gridCount(picker));
		assertEquals("60", text(camera, R.id.counter_textView));
		// A double tap on the first cell chooses all 60 frames.
		doubleTapCell(picker, 0);
		assertEquals("60", text(picker, R.id.photo_counter_textView));
		picker.findViewById(R.id.camera_topbar_rightbutton).performClick();
		ArrayList<String> chosen = started(picker, GifPreviewGLActivity.class).getStringArrayListExtra(PATHS);
		assertEquals(60, chosen.size());
		// The last frame sent before the cap had grey 59 × 4 = 236.
		assertEquals(236, brightness(chosen.get(59)), 4);
	}

	private ArrayList<String> jpegs(int count) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each 64 × 48 photo is a grey equal to its index, in bucket 0 with no album name.
			paths.add(photo("frame" + i + ".jpg", 0, null, 64, Color.rgb(i, i, i)).getAbsolutePath());
		}
		return paths;
	}

	@Test
	public void tapsChooseAndOrderFramesForThePreview() throws Exception {
		ArrayList<String> frames = jpegs(4);
		Intent intent = new Intent(App.getAppContext(), PhotosPickerActivity.class).putStringArrayListExtra(PATHS, frames);
		PhotosPickerActivity picker = Robolectric.buildActivity(PhotosPickerActivity.class, intent).setup().get();
		idle(100);
		assertEquals(4, gridCount(picker));
		picker.findViewById(R.id.camera_topbar_rightbutton).performClick();
		// With nothing chosen, Next shows a toast and starts nothing.
		assertEquals(picker.getString(R.string.no_photos_selected), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(picker).getNextStartedActivity());

		// Taps go 2, 0, 3, then 0 again, which removes it, then 1. That leaves three frames, kept
		// in the order of their taps.
		tapCell(picker, 2);
		tapCell(picker, 0);
		tapCell(picker, 3);
		tapCell(picker, 0);
		tapCell(picker, 1);
		assertEquals("3", text(picker, R.id.photo_counter_textView));
		picker.findViewById(R.id.camera_topbar_rightbutton).performClick();
		ArrayList<String> chosen = started(picker, GifPreviewGLActivity.class).getStringArrayListExtra(PATHS);
		assertEquals(Arrays.asList(frames.get(2), frames.get(3), frames.get(1)), chosen);
	}

	@Test
	public void theCapOfSixtyHoldsForTapsAndDoubleTaps() throws Exception {
		ArrayList<String> frames = new ArrayList<String>();
		for (int i = 0; i < 61; i++) {
			// Paths only, with no files written; choosing frames does not need the images.
			frames.add(new File(folder.getRoot(), i + ".jpg").getAbsolutePath());
		}
		// Frames 1 to 60 start out chosen, so the picker is already at the cap of 60.
		Intent intent = new Intent(App.getAppContext(), PhotosPickerActivity.class).putStringArrayListExtra(PATHS, frames)
				.putStringArrayListExtra("com.dranodex.gifboom.selected_photo_paths", new ArrayList<String>(frames.subList(1, 61)));
		PhotosPickerActivity picker = Robolectric.buildActivity(PhotosPickerActivity.class, intent).setup().get();
		idle(100);
		String cap = String.format(picker.getString(R.string.cannot_select_more_than_max), 60);
		// Tapping frame 0 is refused with the cap toast and the count stays at 60.
		tapCell(picker, 0);
		assertEquals(cap, ShadowToast.getTextOfLatestToast());
		assertEquals("60", text(picker, R.id.photo_counter_textView));
		ShadowToast.reset();
		// The double tap on frame 1 also shows the cap toast and ends with 59 chosen, frame 1 no
		// longer among them.
		doubleTapCell(picker, 1);
		assertEquals(cap, ShadowToast.getTextOfLatestToast());
		assertEquals("59", text(picker, R.id.photo_counter_textView));
		// That room lets frame 0 in, added at the end of the order.
		tapCell(picker, 0);
		picker.findViewById(R.id.camera_topbar_rightbutton).performClick();
		ArrayList<String> chosen = started(picker, GifPreviewGLActivity.class).getStringArrayListExtra(PATHS);
		assertEquals(60, chosen.size());
		assertEquals(frames.get(0), chosen.get(59));
		assertFalse(chosen.contains(frames.get(1)));
	}

	@Test
	public void photosFromAnAlbumBecomeResizedFramesForThePreview() throws Exception {
		// Two photos share bucket 11; the photo in bucket 12 must not appear in the Trip album.
		photo("red.jpg", 11, "Trip", 1280, Color.RED);
		photo("blue.jpg", 11, "Trip", 320, Color.BLUE);
		photo("other.jpg", 12, "Other", 320, Color.GREEN);
		PhotoAlbumPhotosPickerActivity picker = album(0, MediaType.PHOTOS, "Trip", PhotoAlbumPhotosPickerActivity.class);
		assertEquals(2, gridCount(picker));
		// Tapping cell 1 and then cell 0 puts the blue photo first, which the pixel checks below
		// rely on.
		tapCell(picker, 1);
		tapCell(picker, 0);
		picker.findViewById(R.id.camera_topbar_rightbutton).performClick();

		ArrayList<String> frames = started(picker, GifPreviewGLActivity.class).getStringArrayListExtra(PATHS);
		assertEquals(2, frames.size());
		Bitmap first = BitmapFactory.decodeFile(frames.get(0)), second = BitmapFactory.decodeFile(frames.get(1));
		// The 320-wide blue photo keeps its width, while the 1280 × 960 red one comes out at 640 ×
		// 480, the same 4:3 shape.
		assertEquals(320, first.getWidth());
		assertTrue(Color.blue(first.getPixel(10, 10)) > 200);
		assertEquals(640, second.getWidth());
		assertEquals(480, second.getHeight());
		assertTrue(Color.red(second.getPixel(10, 10)) > 200);
	}

	@Test
	public void theAlbumListLoadsAgainWhenItsViewIsBuiltAgain() throws Exception {
		photo("red.jpg", 11, "Trip", 320, Color.RED);
		AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
		TestBackend.settle();
		// The fragment tagged "album_list_fragment" has its view built again, and the list must
		// load again into the new view.
		FeedJobsTest.rebuildView(albums, "album_list_fragment");
		TestBackend.settle();
		ListView rows = (ListView) albums.findViewById(R.id.listView_albums);
		assertEquals(1, rows.getAdapter().getCount());
		// One album named by its bucket, with its photo count in brackets.
		assertEquals("Trip (1)", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.titleTextView)).getText().toString());
	}

	@Test
	public void aSliceOfAVideoBecomesFrames() throws Exception {
		File clip = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 21, "Movies", "video/mp4");
		VideoEncoder encoder = new VideoEncoder();
		// Ten 64 × 48 frames with greys 20, 40 and so on up to 200 are written to the file the
		// video row names.
		assertTrue(encoder.openFile(clip.getAbsolutePath(), 64, 48, 100));
		for (int i = 0; i < 10; i++) {
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(20 + 20 * i, 20 + 20 * i, 20 + 20 * i));
			encoder.addImage(i, bitmap);
		}
		encoder.closeFile();
		Bitmap thumbnail = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		// The stub thumbnail gives the video grid a bitmap to show for the clip.
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);

		PhotoAlbumVideoPickerActivity picker = album(1, MediaType.VIDEOS, "Movies", PhotoAlbumVideoPickerActivity.class);
		assertEquals(1, gridCount(picker));
		tapCell(picker, 0);
		assertEquals("1", text(picker, R.id.photo_counter_textView));
		picker.findViewById(R.id.camera_topbar_rightbutton).performClick();
		Intent intent = started(picker, VideoSlicerActivity.class);
		assertEquals(clip.getAbsolutePath(), intent.getStringExtra("com.dranodex.gifboom.url"));
		VideoSlicerActivity slicer = Robolectric.buildActivity(VideoSlicerActivity.class, intent).setup().get();

		VideoView video = (VideoView) slicer.findViewById(R.id.videoView);
		// The player reports a 1000 ms clip, and the prepared callback lets the slicer build its
		// range bar.
		shadowOf(video).setDuration(1000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idle(100);
		@SuppressWarnings("unchecked")
		RangeSeekBar<Integer> range = (RangeSeekBar<Integer>) ((ViewGroup) slicer.findViewById(R.id.range_seek_bar_wrapper)).getChildAt(0);
		int y = range.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		// Dragging the left thumb from the left edge to the middle sets the start near 500 ms; the
		// end stays at 1000.
		range.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, y, 0));
		range.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, range.getWidth() / 2, y, 0));
		range.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, range.getWidth() / 2, y, 0));
		int start = range.getSelectedMinValue();
		assertTrue("start " + start, start > 400 && start < 600);
		assertEquals(1000, (int) range.getSelectedMaxValue());
		// The video is sought to the chosen start.
		assertEquals(start, video.getCurrentPosition());
		// Prepared again (its surface came back), the video keeps its one bar and the range chosen.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idle(100);
		assertEquals(1, ((ViewGroup) slicer.findViewById(R.id.range_seek_bar_wrapper)).getChildCount());

		slicer.findViewById(R.id.camera_topbar_rightbutton).performClick();
		ArrayList<String> frames = started(slicer, PhotosPickerActivity.class).getStringArrayListExtra(PATHS);
		// The expected count assumes ten frames per second of clip, for example a start of 500
		// gives ceil(500 × 10 / 1000) = 5 frames.
		assertEquals((int) Math.ceil((1000 - start) * 10 / 1000f), frames.size());
		// The first frame is the clip's frame at the start, for example start 500 gives 20 + 20 ×
		// 5 = 120, and the last is the final frame, grey 200.
		assertEquals(20 + 20 * (start / 100), brightness(frames.get(0)), 8);
		assertEquals(200, brightness(frames.get(frames.size() - 1)), 8);
	}

	@Test
	public void aVideoThatCannotBeOpenedShowsItsToast() throws Exception {
		Intent intent = new Intent(App.getAppContext(), VideoSlicerActivity.class)
				.putExtra("com.dranodex.gifboom.url", folder.newFile("broken.mp4").getAbsolutePath());
		VideoSlicerActivity slicer = Robolectric.buildActivity(VideoSlicerActivity.class, intent).setup().get();
		// A player error makes the slicer show its toast and finish.
		shadowOf((VideoView) slicer.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
		assertEquals(slicer.getString(R.string.error_cannot_import_video), ShadowToast.getTextOfLatestToast());
		assertTrue(slicer.isFinishing());

		// A file the player took but the decoder cannot read gives no frames.
		slicer = Robolectric.buildActivity(VideoSlicerActivity.class, intent).setup().get();
		VideoView video = (VideoView) slicer.findViewById(R.id.videoView);
		shadowOf(video).setDuration(1000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idle(100);
		slicer.findViewById(R.id.camera_topbar_rightbutton).performClick();
		TestBackend.settle();
		assertEquals(slicer.getString(R.string.error_photos_picker_process), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(slicer).getNextStartedActivity());
	}

	@Test
	public void anAlbumListWithNothingInItClosesItsQuery() throws Exception {
		CameraActivity camera = openCamera();
		camera.findViewById(R.id.camera_import_button).performClick();
		// Option 1 imports videos, and the video table is empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Cleared here so that only queries made from this point on are counted.
		MediaStoreDb.queried.clear();
		AlbumListActivity albums = open(camera, AlbumListActivity.class);
		TestBackend.settle();
		assertEquals(0, ((ListView) albums.findViewById(R.id.listView_albums)).getAdapter().getCount());
		assertEquals(1, MediaStoreDb.queried.size());
		// The only cursor is closed even though it found no rows.
		assertTrue(MediaStoreDb.queried.get(0).isClosed());
	}

	@Test
	public void aGifFromTheAlbumIsReEditedAsNewFrames() throws Exception {
		File gif = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "loop.gif", 31, "Gifs", "image/gif");
		FileOutputStream out = new FileOutputStream(gif);
		// A 32 × 24 GIF of three flat grey frames, 30, 130 and 230.
		GifEncoder encoder = new GifEncoder(out, 32, 24, 0);
		int[] greys = { 30, 130, 230 };
		for (int grey : greys) {
			int[] pixels = new int[32 * 24];
			Arrays.fill(pixels, Color.rgb(grey, grey, grey));
			encoder.addImage(pixels, 32, new ImageOptions());
		}
		encoder.finishEncoding();
		out.close();
		// A JPEG in the same bucket must not appear in the GIF picker, which shows one item.
		photo("still.jpg", 31, "Gifs", 64, Color.RED);

		PhotoAlbumGifPickerActivity picker = album(2, MediaType.GIFS, "Gifs", PhotoAlbumGifPickerActivity.class);
		assertEquals(1, gridCount(picker));
		tapCell(picker, 0);
		picker.findViewById(R.id.camera_topbar_rightbutton).performClick();
		// The chosen GIF becomes three frames, in the same order and within 10 of the greys that
		// were written.
		PhotosPickerActivity frames = open(picker, PhotosPickerActivity.class);
		assertEquals(3, gridCount(frames));
		ArrayList<String> paths = frames.getIntent().getStringArrayListExtra(PATHS);
		for (int i = 0; i < 3; i++) {
			assertEquals(greys[i], brightness(paths.get(i)), 10);
		}
	}
}
