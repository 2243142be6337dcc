/*
 * Background service that takes one Item from its start intent and drives it through upload states
 * until it is COMPLETED or marked failed. onHandleIntent calls processItem repeatedly, and
 * processItem dispatches on the item's state. The preparing step renders the GIF and, on legacy
 * devices, an MP4; the uploading step fetches signed targets and PUTs the jpg, gif and mp4; the
 * configuring step posts the media metadata through ApiClient. Each step advances the state or
 * returns false. Progress goes out as broadcasts on a single action, and a static list shared
 * across the process tracks items in the upload step.
 */
package com.dranodex.gifboom.util;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.prefs.store.PrefsStore;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.encoder.VideoEncoder;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Category;
import com.dranodex.gifboom.model.GifData;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Media;
import com.dranodex.gifboom.model.MediaUrls;
import com.dranodex.gifboom.model.UploadHeaders;
import com.dranodex.gifboom.widget.AnimateDirection;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.codehaus.jackson.JsonParseException;
import org.holoeverywhere.widget.Toast;

public class UploadIntentService extends IntentService implements
		ProgressListener {

	/**
	 * Appends a bracketed name to a prefix. For example, prefix "[medias][m1]media" and name
	 * "width" give "[medias][m1]media[width]".
	 */
	private String formatKey(String prefix, String name) {
		return String.format("%s[%s]", prefix, name);
	}

	/**
	 * Process-wide list of items in the uploading step; getPendingUploads returns this live list
	 * itself, not a copy.
	 */
	static List<Item> pendingUploads = new ArrayList<Item>();

	@Override
	public void onBytesWritten(long amount) {
	}

	public static List<Item> getPendingUploads() {
		return pendingUploads;
	}

	private void uploadFile(Item item, File file, UploadHeaders headers)
			throws IOException {
		// A missing file returns without error, so an absent jpg or gif counts as uploaded.
		if (!file.exists())
			return;

		String mimeType = null;
		String filename = file.getName();

		// The MIME type comes from the extension alone. Any other extension throws
		// UnsupportedEncodingException, an IOException, which fails the item through
		// onHandleIntent's catch.
		if (filename.endsWith(".jpg")) {
			mimeType = "image/jpeg";
		} else if (filename.endsWith(".gif")) {
			mimeType = "image/gif";
		} else if (filename.endsWith(".mp4")) {
			mimeType = "video/mp4";
		} else {
			throw new UnsupportedEncodingException("unknown mime type: " + filename);
		}

		HttpClient client = new DefaultHttpClient();
		// Sets only the connect timeout, at 360000 ms, which is six minutes; the read timeout
		// stays at the client default.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 360000);
		HttpPut httpPut = new HttpPut(headers.getUrl());
		httpPut.setHeader("x-amz-acl", "public-read");
		// Cache-Control max-age of 315576000 seconds is ten years of 365.25 days. Content-Type,
		// Authorization and Date are sent exactly as the signature response supplied them.
		httpPut.setHeader("Cache-Control", "max-age=315576000");
		httpPut.setHeader("Content-Type", headers.getContentType());
		httpPut.setHeader("Authorization", headers.getAuthorization());
		httpPut.setHeader("Date", headers.getDate());

		ProgressFileEntity body = new ProgressFileEntity(file, mimeType, this);
		httpPut.setEntity(body);

		HttpResponse response = client.execute(httpPut);
		// Only status 200 counts as success; any other code, including other 2xx codes, throws.
		if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("failed to upload: " + response.getStatusLine());
	}

	public static void removePending(Item item) {
		for (int i = 0; i < pendingUploads.size(); i++) {
			// Matches by item id rather than by reference, so a fresh copy unparcelled from a new
			// intent still finds its earlier copy; only the first match is removed.
			if (pendingUploads.get(i).getItemId().equals(item.getItemId())) {
				pendingUploads.remove(i);
				break;
			}
		}
	}

	public void broadcastProgress(Item item, int progress) {
		Intent intent = new Intent("com.dranodex.gifboom.item_upload");
		intent.putExtra("com.dranodex.gifboom.item", item);
		intent.putExtra("com.dranodex.gifboom.item_upload_progress", progress);
		sendBroadcast(intent);
	}

	public void encodeVideo(Item item, GifData gifData) {
		try {
			VideoEncoder encoder = new VideoEncoder();
			String fileName = item.getMp4Path(App.getAppContext());
			// Integer division: a frame duration of 100 gives 10, and a duration of 0 throws
			// ArithmeticException, which the catch below handles.
			int millis = 1000 / gifData.getFrameDuration();

			String imagePath = gifData.getFrames().get(0);
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Reads only the first frame's bounds; no pixels are decoded and the returned bitmap
			// is null.
			option.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);

			int width = option.outWidth;
			int height = option.outHeight;
			// Rounds odd dimensions down to even so the encoder gets even sizes; for example,
			// 481x321 becomes 480x320.
			if (width % 2 != 0)
				width = width - 1;
			if (height % 2 != 0)
				height = height - 1;

			boolean success = encoder.openFile(fileName, width, height, millis);
			Log.d("UploadIntentService", "opened video file: " + success + " width:" + width + " height:" + height);

			option.inPreferredConfig = Bitmap.Config.RGB_565;
			option.inJustDecodeBounds = false;
			int frameCount = gifData.getFrames().size();
			if (gifData.getDirection() == AnimateDirection.FORWARD) {
				for (int i = 0; i < frameCount; i++) {
					imagePath = gifData.getFrames().get(i);
					bitmap = BitmapUtils.loadBitmap(imagePath, 0, width, height,
							Bitmap.Config.RGB_565);
					encoder.addImage(i, bitmap);
					// Maps frames to the 50–70 band. With 10 frames, progress reads 50, 52, up to
					// 68.
					broadcastProgress(item, 50 + i * 20 / frameCount);
				}
			} else if (gifData.getDirection() == AnimateDirection.REVERSE) {
				for (int i = frameCount - 1; i >= 0; i--) {
					imagePath = gifData.getFrames().get(i);
					bitmap = BitmapUtils.loadBitmap(imagePath, 0, width, height,
							Bitmap.Config.RGB_565);
					// Frames are added last to first, but each keeps its original index i, and
					// progress counts down from about 68 to 50.
					encoder.addImage(i, bitmap);
					broadcastProgress(item, 50 + i * 20 / frameCount);
				}
			} else {
				// forward
				for (int i = 0; i < frameCount; i++) {
					imagePath = gifData.getFrames().get(i);
					bitmap = BitmapUtils.loadBitmap(imagePath, 0, width, height,
							Bitmap.Config.RGB_565);
					encoder.addImage(i, bitmap);
					broadcastProgress(item, 50 + i * 10 / frameCount);
				}
				// reverse
				for (int i = frameCount - 2; i >= 1; i--) {
					imagePath = gifData.getFrames().get(i);
					bitmap = BitmapUtils.loadBitmap(imagePath, 0, width, height,
							Bitmap.Config.RGB_565);
					encoder.addImage(i, bitmap);
					broadcastProgress(item, 60 + i * 10 / frameCount);
				}
			}

			encoder.closeFile();

		} catch (Throwable e) {
			// Throwable also covers OutOfMemoryError while decoding frames. The item still
			// continues, with has_movie reported as 0 and no partial mp4 left for uploadMedia.
			Log.e("UploadIntentService", "cannot create mp4: ", e);

			Toast.makeText(App.getAppContext(),
					R.string.error_failed_to_generate_mp4, Toast.LENGTH_SHORT).show();
			try {
				// Cleanup failures are swallowed so a failed encode never stops the item from
				// moving on.
				new File(item.getMp4Path(App.getAppContext())).delete();
				item.getPrimaryMedia().setHasMovie(0);
			} catch (Exception ex) {
				// ignore
			}
		}
	}

	/**
	 * Returning false makes onHandleIntent mark the item UPLOAD_FAILED.
	 */
	protected boolean processItem(Item item) throws IOException {
		if (item.getState().isUploadFailed())
			return false;
		else if (item.getState() == UploadStatus.PREPARING || item.getState() == UploadStatus.NONE)
			return prepareItem(item);
		else if (item.getState() == UploadStatus.UPLOADING) {
			// The item replaces an earlier copy of it (a failed try) on every entry to this step.
			removePending(item);
			pendingUploads.add(item);
			return uploadMedia(item);
		} else if (item.getState() == UploadStatus.CONFIGURING)
			return configureItem(item);
		else {
			// Any state not handled above is treated as done, and the shared uploading flag in
			// preferences is cleared.
			item.setState(UploadStatus.COMPLETED);
			new PrefsStore(App.getAppContext()).setUploading(false);
		}
		return true;
	}

	protected boolean prepareItem(final Item item) {
		item.setState(UploadStatus.PREPARING);

		// GIF rendering reports 0–100, scaled into the 0–50 band below; for example, 80 becomes
		// 40.
		broadcastProgress(item, 0);

		GifData gifData = item.getGif();
		if (!BitmapUtils.createGif(gifData, new GifProgressListener() {
			@Override
			public void onProgress(int progress) {
				broadcastProgress(item, progress * 50 / 100);
			}
		})) {
			Toast.makeText(App.getAppContext(),
					R.string.error_failed_to_generate_gif,
					Toast.LENGTH_SHORT).show();
			// Returning false ends the item as failed before any upload is attempted.
			return false;
		}

		// On other devices no MP4 is made here, so uploadMedia sends one only if a file already
		// exists at the item's mp4 path.
		if (Utils.isLegacyDevice()) {
			encodeVideo(item, gifData);
		}

		if (App.getPrefs().getBoolean("save_to_camera_roll", false))
			BitmapUtils.saveToCameraRoll(item);

		// we set uploading state
		item.setState(UploadStatus.UPLOADING);
		return true;
	}

	/**
	 * Posts the item body and the primary media's metadata as bracketed form keys, then broadcasts
	 * the server's version of the item.
	 */
	protected boolean configureItem(final Item item) throws JsonParseException {
		// This first broadcast carries no progress extra, so receivers see the item entering
		// configuration.
		Intent intent = new Intent("com.dranodex.gifboom.item_upload");
		intent.putExtra("com.dranodex.gifboom.item", item);
		sendBroadcast(intent);

		Map<String, String> data = new HashMap<String, String>();
		Media media = item.getPrimaryMedia();

		String strMedia = String.format("[medias][%s]media", media.getMediaId());
		data.put(formatKey(strMedia, "_id"), media.getMediaId());
		data.put(formatKey(strMedia, "width"), Integer.toString(media.getWidth()));
		data.put(formatKey(strMedia, "height"), Integer.toString(media.getHeight()));
		data.put(formatKey(strMedia, "movie_width"), Integer.toString(media.getMovieWidth()));
		data.put(formatKey(strMedia, "movie_height"), Integer.toString(media.getMovieHeight()));
		data.put(formatKey(strMedia, "audio_url"), media.getAudioUrl());
		data.put(formatKey(strMedia, "audio_duration"), Integer.toString(media.getAudioDuration()));
		data.put(formatKey(strMedia, "audio_source_id"), media.getAudioSourceId());
		data.put(formatKey(strMedia, "audio_track_name"), media.getAudioTrackName());
		data.put(formatKey(strMedia, "audio_artist_name"), media.getAudioArtistName());
		data.put(formatKey(strMedia, "audio_source"), media.getAudioSource());
		data.put(formatKey(strMedia, "audio_source_url"), media.getAudioSourceUrl());
		data.put(formatKey(strMedia, "image_filename"), media.getMediaId() + ".gif");
		data.put(formatKey(strMedia, "item_id"), item.getItemId());
		data.put(formatKey(strMedia, "size"), Long.toString(media.getSize()));
		data.put(formatKey(strMedia, "small_file_size"), Long.toString(media.getSmallFileSize()));
		data.put(formatKey(strMedia, "thumb_file_size"), Long.toString(media.getThumbFileSize()));
		data.put(formatKey(strMedia, "movie_file_size"), Long.toString(media.getMovieFileSize()));
		// has_movie reflects uploadMedia's result, or 0 when MP4 encoding failed.
		data.put(formatKey(strMedia, "has_movie"), Integer.toString(media.getHasMovie()));
		data.put("item[body]", item.getBody());
		data.put("item[_id]", item.getItemId());
		data.put("item[user_id]", item.getUser().getId());

		if (item.getCategories() != null && item.getCategories().size() > 0)
			data.put("categories", item.getCategories().get(0).getId());
		data.put("id", item.getItemId());
		// Extras are added last, so any extra whose key matches a field above replaces that
		// field's value.
		data.putAll(item.getExtras());

		// A null result fails the item, leaving it in the CONFIGURING state until onHandleIntent
		// marks it failed.
		Item configuredItem = ApiClient.configureItem(item.getItemId(), data);
		if (configuredItem == null) {
			Toast.makeText(App.getAppContext(),
					R.string.error_failed_to_configure_item,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		String itemId = item.getItemId();
		configuredItem.setState(UploadStatus.COMPLETED);
		configuredItem.setPinned(true);

		item.setState(UploadStatus.COMPLETED);
		// Removes by list equality, unlike removePending, which matches by item id.
		pendingUploads.remove(item);

		// broadcast configured message
		intent = new Intent("com.dranodex.gifboom.item_upload");
		// Carries the server's item together with the local item id, so receivers can find and
		// replace the local entry.
		intent.putExtra("com.dranodex.gifboom.item", configuredItem);
		intent.putExtra("com.dranodex.gifboom.itemid", itemId);
		sendBroadcast(intent);

		return true;
	}

	/**
	 * Requests signed upload targets for the primary media, records file sizes and dimensions on
	 * the media, then PUTs the thumbnail jpg, the gif and, if present, the mp4. It moves the item
	 * to CONFIGURING only after every required PUT has succeeded.
	 */
	protected boolean uploadMedia(final Item item) throws IOException {
		broadcastProgress(item, 0);

		item.setState(UploadStatus.UPLOADING);

		// upload media

		Media media = item.getPrimaryMedia();
		Map<String, String> mediaUrlsParams = new HashMap<String, String>();
		mediaUrlsParams.put("media_id", media.getMediaId());

		MediaUrls mediaUrls = ApiClient.getS3Signature(mediaUrlsParams);

		File gifFile = new File(item.getGifPath(App.getAppContext()));
		long gifSize = gifFile.length();

		File mp4File = new File(item.getMp4Path(App.getAppContext()));
		boolean hasMp4File = mp4File.exists();

		File jpgFile = new File(item.getJpgPath(App.getAppContext()));
		// File.length returns 0 for a missing file, so a missing jpg or gif records size 0 instead
		// of failing here.
		long jpgSize = jpgFile.length();

		long mp4Size = 0;
		if (hasMp4File) {
			mp4Size = mp4File.length();
		}

		long totalSize = gifSize + jpgSize + mp4Size;
		media.setSize(gifSize);
		if (hasMp4File) {
			media.setMovieFileSize(mp4Size);
		}
		media.setThumbFileSize(jpgSize);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		if (hasMp4File) {
			// The movie size is taken from the jpg's bounds. It must be read before the gif decode
			// below, which reuses the same options and overwrites outWidth and outHeight.
			BitmapFactory.decodeFile(jpgFile.getAbsolutePath(), opt);
			media.setMovieWidth(opt.outWidth);
			media.setMovieHeight(opt.outHeight);
		}

		BitmapFactory.decodeFile(gifFile.getAbsolutePath(), opt);
		// Records half the GIF's pixel size; for example, a 480x320 gif is stored as 240x160.
		media.setWidth(opt.outWidth / 2);
		media.setHeight(opt.outHeight / 2);

		// The thumbnail goes first and the gif second; either failing throws and aborts the item.
		uploadFile(item, jpgFile, mediaUrls.getThumbnail());
		broadcastProgress(item, 30);

		uploadFile(item, gifFile, mediaUrls.getFull());
		broadcastProgress(item, 50);

		if (hasMp4File) {
			try {
				uploadFile(item, mp4File, mediaUrls.getMovie());
				media.setHasMovie(1);
			} catch (Exception e) {
				media.setHasMovie(0);
			}
		}

		broadcastProgress(item, 90);

		item.setState(UploadStatus.CONFIGURING);
		return true;
	}

	public UploadIntentService() {
		// IntentService uses this name for its worker thread.
		super("com.dranodex.gifboom.UploadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		Item item = extras.getParcelable("com.dranodex.gifboom.item");

		if (item == null)
			return;

		try {
			// Each pass runs one step. The loop ends on COMPLETED, on a step returning false, or
			// on an exception.
			while (!item.getState().isUploadFailed() && item.getState() != UploadStatus.COMPLETED) {
				if (!processItem(item)) {
					item.setState(UploadStatus.UPLOAD_FAILED);
					break;
				}
			}
		} catch (Exception ex) {
			Toast.makeText(App.getAppContext(),
					"There is an error: " + ex.getMessage(),
					Toast.LENGTH_SHORT).show();
			item.setState(UploadStatus.UPLOAD_FAILED);
			Log.e("UploadIntentService", "Item upload failed.", ex);
		}

		// Only failures are broadcast here; a successful item was already announced by
		// configureItem.
		if (item.getState().isUploadFailed()) {
			// broadcast the failed state
			intent = new Intent("com.dranodex.gifboom.item_upload");
			intent.putExtra("com.dranodex.gifboom.item", item);
			sendBroadcast(intent);
		}
	}
}
