/*
 * Launches the app inside Robolectric the way the Android launcher would, and records what its
 * first screen shows. It starts a local MeimeServer on a free port unless meime.url is already
 * set. It then resolves the launcher activity from the package manager's launch intent and drives
 * the main looper for about thirty simulated seconds. Finally it renders the decor view into a PNG
 * and walks the view tree, printing the visible texts. The server it started is stopped only after
 * all of that.
 */
package com.teldara.meime.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldara.meime.backend.MeimeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android does it: Robolectric creates MainApp from the manifest,
 * this asks the package manager for the launcher activity and starts it against the backend
 * stand-in (or the server that -Dmeime.url names), lets the home tab load, writes
 * target/start.png and prints the texts shown. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		MeimeServer server = null;
		if (System.getProperty("meime.url") == null) {
			// Port 0 lets the server pick any free port; its base URL is then published through
			// the system property that AppHarness also sets for RequestURL.
			server = MeimeServer.start(0);
			System.setProperty("meime.url", server.baseUrl());
		}
		System.out.println("Backend: " + System.getProperty("meime.url"));
		Context app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher entry, so changing that entry changes what
		// this run starts; with no launcher entry the intent is null and the next line throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Sixty rounds each move the looper clock 500 ms, 30 simulated seconds in all. The 100 ms
		// real sleep gives network threads time to answer before the next round runs their posted
		// callbacks.
		for (int i = 0; i < 60; i++) { // the home tab refreshes after its delays, then Volley answers
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		// The decor view has been measured by setup() and the looper rounds, so its size follows
		// the configured w360dp at xhdpi, a density factor of 2, giving 720 px wide.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/start.png; texts shown:");
		printTexts(root);
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Walks depth-first in child order. A view that is not shown skips its whole subtree, and
	 * TextViews with empty text, EditTexts included, print nothing.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
