/*
 * Walks the app screen by screen as the launcher would. It builds the launch activity, then waits
 * up to 30 times 100 ms of looper time for it to start the next one. Services started in that time
 * are created and started. Each screen is printed and saved as a PNG before the next is built, and
 * the walk stops after 8 screens or when nothing new is started.
 */
package com.zenlanor.privacysecurity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import stubs.server.LocalServer;

/**
 * The start: runs the app as a phone's launcher does, under Robolectric (the host). It starts the
 * manifest's launcher activity, the services and activities the app starts, with the local server
 * up, lets the main looper run, and prints and screenshots (target/screens) each screen shown.
 * Run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		LocalServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		int shown = 0;
		while (intent != null && shown < 8) {
			// The class is loaded by the name in the intent's component, so only explicit intents
			// can be followed.
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
			System.out.println("On screen: " + cls.getName());
			shown++;
			// The wait ends early as soon as an activity is started; that intent becomes the next
			// screen, and null ends the outer loop.
			for (int i = 0; i < 30 && (intent = shadowApp.getNextStartedActivity()) == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent service;
				while ((service = shadowApp.getNextStartedService()) != null) {
					Class<?> sc = Class.forName(service.getComponent().getClassName());
					// Each service is created and given one start command with flags 0 and start
					// id 1.
					Robolectric.buildService(sc.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
					System.out.println("Service started: " + sc.getName());
				}
			}
			// Drawn when it is left or settled: drawing stops a tween animation that is still running.
			screenshot(activity, shown);
		}
		LocalServer.stop();
	}

	private static void screenshot(Activity activity, int n) throws Exception {
		View v = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the screenshot has the window's
		// dimensions.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Names carry the screen's order, for example 3-MainActivity.png.
		File f = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + f);
	}
}
