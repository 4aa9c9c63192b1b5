/*
 * Test helpers that put the Robolectric host into a known state and drive the app's screens. reset
 * clears the static fields of the listed classes by reflection, so no test inherits the previous
 * test's instances or Context. bindServices and startServer supply the bound services and the
 * local server that the app talks to. The other helpers fake system state (accounts, packages,
 * broadcasts, running processes, networks) or act as the user (drawer, PIN pad, pattern view).
 * Most of them advance the main looper through idle, so work the app posted runs before the test
 * asserts on it. reset belongs first in every set-up.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mm.applock.R;
import stubs.server.LocalServer;

/** Shared test set-up: the host's part (bound services, the local server) and fresh singletons. */
public final class TestSupport {

	/** Singletons that keep the first test's Context; Robolectric reuses loaded classes. */
	private static final String[] SINGLETONS = { "utils.GlobPre", "password.PasswordManager",
			"provider.ConfigFactory", "cache.CacheManagerImpl", "monitor.MonitorImpl",
			"window.library.XWindowManagerImpl", "window.library.ScreenMonitor", "appmonitor.ServiceAppMonitor",
			"appmonitor.UIAppMonitor", "command.CommandManager", "crash.MyCrashHandler",
			"file.bean.DeleteUtils", "file.resolver.SecretPicContentResolver",
			"file.resolver.NativePicContentResolver", "secret.server.SecretExecutorFactory",
			"secret.SecretMasterErrorUtil", "secret.client.SecretMasterManager", "http.MoboHttpClient",
			"theme.server.CustomThemeServerImpl", "theme.server.ClassicalThemeServerImpl",
			"PrivacySecurityEventManager", "utils.StorageUtils", "Fragment.AppListFragment" };

	private TestSupport() {
	}

	/** Drops the singletons; call first in each test's set-up. */
	public static void reset() throws Exception {
		// Each entry is resolved under the app's base package, so "utils.GlobPre" becomes
		// com.zenlanor.privacysecurity.utils.GlobPre. A name that cannot be loaded makes
		// Class.forName throw and fails every set-up.
		for (String name : SINGLETONS) {
			for (Field f : Class.forName("com.zenlanor.privacysecurity." + name).getDeclaredFields()) {
				int mod = f.getModifiers();
				// Only static, non-final fields of reference type are cleared. A final field
				// cannot be set this way, and a primitive cannot take null, so static primitives
				// keep their values from test to test.
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.getType().isPrimitive()) {
					// Private fields must be made accessible before set. A null target is how
					// Field.set addresses a static field.
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Does what the system does for bindService: creates each bound service once and hands on its binder. */
	@SafeVarargs
	public static void bindServices(Application app, Class<? extends Service>... services) {
		for (Class<? extends Service> cls : services) {
			Intent intent = new Intent(app, cls);
			// create() runs onCreate before onBind, as the system would. The binder returned here
			// is what a later bindService for this intent receives.
			Service service = Robolectric.buildService(cls, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
					service.onBind(intent));
		}
	}

	/** Starts the local server in stubs/ (the maker's servers); it stays up for the whole run. */
	public static void startServer() throws Exception {
		LocalServer.start();
	}

	public static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward by millis and runs every task that
		// falls due in that window, delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// ---- shared by the tests of several areas ----

	/** Runs the main looper until done holds; other threads report through it. Gives up after 60 s of real time. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(20, done);
	}

	/** The same, moving the host's clock by step ms a round (0: it stays, for checks that count the time). */
	public static void waitFor(long step, BooleanSupplier done) throws InterruptedException {
		// The 60 s limit is measured in wall-clock time, not in the looper's clock, so the loop
		// also ends when step is 0. With step 20, each round moves the looper 20 ms and sleeps 5
		// ms of real time.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			idle(step);
			// The real sleep lets background threads run and post their results. The next idle
			// then delivers them.
			Thread.sleep(5);
		}
		// The condition is checked once more, so a result that arrived in the last round still
		// passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** MainActivity with the drawer's item chosen. */
	public static ActivityController<MainActivity> openFromDrawer(int item) {
		// setup() runs the activity through create, start and resume, so the drawer's views exist
		// before the click.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(item).performClick();
		// 100 ms of looper time lets the fragment change or other work posted by the click finish.
		idle(100);
		return main;
	}

	/** The next activity the app started, which must be cls. */
	public static Intent assertStarted(Class<?> cls) {
		// getNextStartedActivity removes the intent from the queue. Each call therefore checks the
		// next start, and any earlier starts must be consumed first.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A Google account with its authenticator, as on a phone signed in to Google. */
	public static void googleAccount(Application app) {
		AccountManager am = AccountManager.get(app);
		shadowOf(am).addAccount(new Account("me@gmail.com", "com.google"));
		shadowOf(am).addAuthenticator("com.google");
	}

	/** A package with one activity (ACTION_MAIN in the given category), as the device's PackageManager lists it. */
	public static ComponentName install(Application app, String pkg, String label, String category) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = label;
		// Both source paths get the same APK path under /data/app, so code that reads either one
		// finds a value.
		ai.publicSourceDir = ai.sourceDir = "/data/app/" + pkg + "/base.apk";
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(pi);
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		// The filter below is attached to this activity. Without it, the package would not answer
		// queries for ACTION_MAIN in the given category.
		pm.addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		pm.addIntentFilterForActivity(cn, filter);
		return cn;
	}

	/** The system's package broadcast to the manifest's receivers (the host drops intents with data for them). */
	public static void packageBroadcast(Application app, String action, String pkg) {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// Receivers are called directly rather than through sendBroadcast. The package: data URI
		// lets them read the package name from getData.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
			receiver.onReceive(app, intent);
		}
		// Runs any work the receivers posted to the main looper.
		idle(100);
	}

	/** Running processes, the app on top (foreground, with activities) last; the others are background services. */
	public static void front(Application app, String... pkgs) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String pkg : pkgs) {
			// Process ids start at 100 and rise with the list position, so every package gets its
			// own pid. Each process lists only its own package.
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, list.size() + 100, new String[] { pkg });
			p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
			list.add(p);
		}
		// The last package becomes the foreground one, so at least one package is required.
		ActivityManager.RunningAppProcessInfo top = list.get(list.size() - 1);
		top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		top.flags = 4; // FLAG_HAS_ACTIVITIES
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	/** Mobile and Wi-Fi both connected (Wi-Fi the active network), or both down. */
	public static void network(Application app, boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null); // the host then forgets every network
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Each network is marked available (the true argument) either way; only its states
			// follow up.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
		if (up) {
			// Wi-Fi is made active only when up. When the networks are down, the null set earlier
			// stays, and getActiveNetworkInfo returns null.
			shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		}
	}

	/** Taps the digits on a PIN pad. */
	public static void pin(View pad, String digits) {
		int[] keys = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
				R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };
		for (char c : digits.toCharArray()) {
			// Each character's offset from '0' indexes keys, so "1234" taps pin_btn1 through
			// pin_btn4. A non-digit character gives an index outside keys and throws.
			pad.findViewById(keys[c - '0']).performClick();
		}
	}

	/** A finger drawn through the dots (0-8, row by row) of a laid-out pattern view; returns the lines drawn just before it lifts. */
	public static int drawPattern(View pad, int... cells) {
		// The content area is split into a 3x3 grid. size is the side of one cell, taken from the
		// width and used for both x and y.
		float size = (pad.getWidth() - pad.getPaddingLeft() - pad.getPaddingRight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Cell c lies at column c % 3 and row c / 3, at the centre of that cell. With no
			// padding and a width of 300, cell 5 lands at x = 2.5 * 100 = 250 and y = 1.5 * 100 =
			// 150.
			float x = pad.getPaddingLeft() + (cells[i] % 3 + 0.5f) * size;
			float y = pad.getPaddingTop() + (cells[i] / 3 + 0.5f) * size;
			// The first cell starts the gesture with DOWN and every later cell continues it with
			// MOVE, all with the same timestamps.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		Canvas canvas = new Canvas();
		// The draw happens before UP, so the canvas shadow records the lines shown while the
		// finger is still down.
		pad.draw(canvas);
		// UP at (0, 0) ends the gesture; its position does not name a cell.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		return shadowOf(canvas).getLinePaintHistoryCount();
	}
}
