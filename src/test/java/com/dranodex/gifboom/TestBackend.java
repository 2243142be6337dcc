package com.dranodex.gifboom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranodex.gifboom.database.DatabaseHelper;
import com.dranodex.gifboom.model.ApiClient;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** Test helper: one backend replacement per test JVM, accounts and posts made as the app makes them. */
public final class TestBackend {

	private static String server;
	private static int counter;

	private TestBackend() {
	}

	/** Starts the server once and points the app (and its twitter4j) at it; no user is logged in afterwards. */
	public static String start() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("gifboom.server", server);
		System.setProperty("twitter4j.restBaseURL", server + "/twitter/1.1/");
		User.setCurrentUser(null);
		return server;
	}

	/** DatabaseHelper is a process-wide singleton: this lets the next getInstance open one on the test's own application. */
	public static void freshDatabase() throws Exception {
		Field instance = DatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A fresh name each call, since the server lives for the whole run. */
	public static String uniqueName(String base) {
		return base + (++counter) + Long.toString(System.nanoTime() % 100000, 36);
	}

	/** Signs a new account up (password "secret-NAME") and makes it the app's saved current user. */
	public static User signup(String name) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("user[username]", name);
		form.put("user[email]", name + "@example.com");
		form.put("user[password]", "secret-" + name);
		User user = ApiClient.createUser(form);
		User.setCurrentUser(user);
		user.saveToDisk();
		return user;
	}

	/** Posts an item as the current user with the configure call UploadIntentService makes. */
	public static Item post(String body) throws Exception {
		Item draft = Item.createDraft();
		String mediaId = draft.getPrimaryMedia().getMediaId(), media = "[medias][" + mediaId + "]media";
		Map<String, String> form = new HashMap<String, String>();
		form.put(media + "[_id]", mediaId);
		form.put(media + "[width]", "160");
		form.put(media + "[height]", "120");
		form.put(media + "[has_movie]", "0");
		form.put("item[body]", body);
		form.put("item[_id]", draft.getItemId());
		form.put("item[user_id]", User.getCurrentUser().getId());
		form.put("id", draft.getItemId());
		return ApiClient.configureItem(draft.getItemId(), form);
	}

	/** Lets background tasks finish and their results reach the main looper. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
