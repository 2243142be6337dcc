package com.dranodex.gifboom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the backend replacement, launches a screen of the app
 * (GifBoomActivity by default) under Robolectric through App, and writes what the screen shows to
 * target/screen.png and target/screen.txt. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestBackend.start();
		String name = System.getProperty("start.user");
		if (name != null && !name.isEmpty()) {
			TestBackend.signup(name);
		}
		Class<?> screen = Class.forName(System.getProperty("start.activity", GifBoomActivity.class.getName()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		String data = System.getProperty("start.data");
		if (data != null && !data.isEmpty()) {
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
		}
		String extras = System.getProperty("start.extras", "");
		for (String pair : extras.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
		TestBackend.settle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8");
		out.print(texts);
		out.close();
		System.out.println("== " + screen.getSimpleName() + " shows:\n" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
