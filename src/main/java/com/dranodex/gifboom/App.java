/*
 * Application setup: when the process starts, onCreate stores the context, default
 * SharedPreferences and PackageManager in static fields, runs a version-based gallery migration,
 * then configures the shared ImageLoader. The static getters expose these to the rest of the app,
 * so they hold values only after onCreate has run. The "version" preference is written by
 * getVersionName and read by migrateIfNeeded on a later start to pick which migration step to run.
 */
package com.dranodex.gifboom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.http.AndroidHttpClient;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.dranodex.gifboom.util.StorageUtils;
import com.dranodex.gifboom.util.TextLinkUtils;

import java.io.File;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Application;
import org.holoeverywhere.app.Application.Config.PreferenceImpl;
import org.holoeverywhere.internal.AlertController.RecycleListView;

public class App extends Application {
	private static Context appContext;
	private static SharedPreferences prefs;
	private static PackageManager packageManager;
	private static String versionName = null;
	private static boolean firstRun;

	static {
		// Runs at class load, before any layout is inflated, so the inflater resolves the
		// "Internal.RecycleListView" tag to the RecycleListView class.
		LayoutInflater.remapHard("Internal.RecycleListView",
				RecycleListView.class.getName());
	}
	
	

	public static SharedPreferences getPrefs() {
		return prefs;
	}

	public static void init2(Context cx, int screenWidth) {

	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Cached after the first call; needs onCreate to have set packageManager and prefs, and
	 * rethrows a missing package as RuntimeException.
	 */
	public static String getVersionName() {
		if (versionName != null) {
			return versionName;
		} else {
			try {
				versionName = String.valueOf(packageManager.getPackageInfo(
						"com.dranodex.gifboom", 0).versionName);
				// Saves the current version so the next start's migrateIfNeeded sees it instead of
				// the "2.0.0" default.
				Editor edit = prefs.edit();
				edit.putString("version", versionName);
				edit.commit();
				return versionName;
			} catch (NameNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private void migrateIfNeeded() {
		firstRun = checkFirstRun();

		// Versions are compared as strings; e.g. no saved value gives "2.0.0", which sorts before
		// "2.0.1", so the gallery is moved.
		String currVersion = prefs.getString("version", "2.0.0");
		if (currVersion == null || currVersion.compareTo("2.0.1") < 0) {
			migrateGalleryInBackground();
		} else if (currVersion.compareTo("2.4.0") < 0) {
			createNomediaFile();
		}
	}

	/**
	 * A .nomedia file stops the Android media scanner from indexing the gallery folder; nothing is
	 * created if the folder is missing, and errors are only logged.
	 */
	final void createNomediaFile() {
		try {
			File galleryDir = StorageUtils.getGalleryDir();
			if (galleryDir.exists()) {
				File nomediaFile = new File(galleryDir.getAbsolutePath(),
						".nomedia");
				if (!nomediaFile.exists()) {
					nomediaFile.createNewFile();
				}
			}
		} catch (Exception e) {
			Log.e("App", "failed to create .nomedia file", e);
		}
	}

	/**
	 * Runs on a new thread so file copying does not block onCreate.
	 */
	private void migrateGalleryInBackground() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					File oldGalleryDir = StorageUtils.getHiddenGalleryDir();
					File newGalleryDir = StorageUtils.getGalleryDir();
					File[] files = oldGalleryDir.listFiles();
					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							File file = files[i];
							// Only subfolders with 32-character names are treated as gallery
							// items; the name is reused as the file key.
							if (file.isDirectory()
									&& file.getName().length() == 32) {
								String key = file.getName();
								String gifPath = String.format("%s%sfull.gif",
										file.getAbsolutePath(), File.separator);
								String thumbPath = String.format("%s%sthumb.jpg",
										file.getAbsolutePath(), File.separator);
								File gifFile = new File(gifPath);
								File thumbFile = new File(thumbPath);
								String shortId = TextLinkUtils.randomId();
								String itemDirPath = newGalleryDir.getAbsolutePath()
										+ File.separator + shortId;
								File itemDir = new File(itemDirPath);
								
								// Each item gets a fresh random folder, and both the gif and the
								// thumbnail must exist before anything is copied.
								if ((itemDir.exists() || itemDir.mkdirs())
										&& gifFile.exists()
										&& thumbFile.exists()) {
									try {
										String localGifPath = itemDirPath
												+ File.separator + key + ".gif";
										String localThumbPath = itemDirPath
												+ File.separator + key + ".jpg";
										StorageUtils.copyFile(gifPath,
												localGifPath);
										StorageUtils.copyFile(thumbPath,
												localThumbPath);
										// Originals are deleted only after both copies succeed; a
										// failed copy is logged and the loop moves on to the next
										// item.
										gifFile.delete();
										thumbFile.delete();
									} catch (Exception e) {
										Log.e("App",
												"Failed to copy gif from gallery",
												e);
									}
								}
							}
						}
						createNomediaFile();
					}
				} catch (Throwable e) {
					Log.e("App",
							"Failed to migrate gallery",
							e);
				}

			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	private static boolean checkFirstRun() {
		// The first start stores a timestamp, so every later start sees the key and reports false.
		if (!prefs.contains("firstRunDate")) {
			Editor edits = prefs.edit();
			edits.putLong("firstRunDate", System.currentTimeMillis());
			edits.commit();
			firstRun = true;
		} else {
			firstRun = false;
		}
		return firstRun;
	}

	@Override
	public void onCreate() {
		getConfig().setPreferenceImpl(PreferenceImpl.XML);
		appContext = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		packageManager = getPackageManager();
		// Must come after prefs and packageManager are assigned, since migration and checkFirstRun
		// read prefs.
		migrateIfNeeded();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().build();
		AndroidHttpClient httpClient = AndroidHttpClient
				.newInstance("GifBoom (Android)");
		// Images are downloaded through the shared HTTP client and cached in memory and on disc by
		// default.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.imageDownloader(new HttpClientImageDownloader(getApplicationContext(), httpClient))
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
}
