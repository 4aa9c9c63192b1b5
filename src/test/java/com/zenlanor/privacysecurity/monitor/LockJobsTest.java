package com.zenlanor.privacysecurity.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.db.AppLockDao;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** The lock service as the system runs it: started, then woken by its alarm while an app is on top. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
	static final String CHAT = "com.example.chat";
	static final String HOME = "com.example.home";
	private Application app;
	private ServiceController<PrivacyService> service;
	private int startId;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		install(app, CHAT, "Chat", Intent.CATEGORY_LAUNCHER);
		install(app, HOME, "Home", Intent.CATEGORY_HOME);
		PasswordManager.getInstance(app).setPinPwd("1234");
		lock(CHAT);
		service = Robolectric.buildService(PrivacyService.class).create();
	}

	/** A package with one activity in the given category, as the device's PackageManager lists it. */
	public static void install(Application app, String pkg, String label, String category) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = label;
		ai.publicSourceDir = ai.sourceDir = "/data/app/" + pkg + "/base.apk";
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		shadowOf(app.getPackageManager()).installPackage(pi);
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	private void lock(String pkg) {
		AppBean bean = new AppBean();
		bean.pkgName = pkg;
		new AppLockDao(app).insert(bean);
	}

	/** Running processes, the app on top last; the others have no activities. */
	private void front(String... pkgs) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String pkg : pkgs) {
			ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, list.size() + 100, new String[] { pkg });
			p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
			list.add(p);
		}
		ActivityManager.RunningAppProcessInfo top = list.get(list.size() - 1);
		top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		top.flags = 4; // FLAG_HAS_ACTIVITIES
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The service's alarm goes off: the system starts the service with the alarm's intent. */
	private void poll() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull("the monitor's alarm is set", alarm);
		alarms().fireAlarm(alarm);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PrivacyService.class.getName(), started.getComponent().getClassName());
		service.withIntent(started).startCommand(0, ++startId);
		TestSupport.idle(300);
	}

	private View window() {
		List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		assertTrue(views.size() <= 1);
		return views.isEmpty() ? null : views.get(0);
	}

	public static void typePin(View window, String pin) {
		int[] keys = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
				R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };
		for (char c : pin.toCharArray()) {
			window.findViewById(keys[c - '0']).performClick();
		}
		TestSupport.idle(1000);
	}

	private void screen(String action) {
		app.sendBroadcast(new Intent(action));
		TestSupport.idle(10);
	}

	private void unlockChat() {
		front(CHAT);
		poll();
		typePin(window(), "1234");
		assertNull(window());
	}

	@Test
	public void lockedAppIsCoveredUntilTheRightPin() {
		front(HOME, CHAT);
		poll();
		View window = window();
		assertNotNull(window.findViewById(R.id.pin_view));
		typePin(window, "1235");
		assertNotNull("a wrong PIN is refused", window());
		typePin(window, "1234");
		assertNull(window());
		assertEquals(CHAT, GlobPre.getIns(app).getLastUnlock());
		poll();
		assertNull("the unlocked app stays usable", window());
	}

	@Test
	public void leavingTheAppOrScreenOffLocksItAgain() {
		unlockChat();
		front(HOME);
		poll();
		poll();
		front(CHAT);
		poll();
		assertNotNull(window());
		typePin(window(), "1234");
		screen(Intent.ACTION_SCREEN_OFF);
		assertNull("polling stops while the screen is off", alarms().peekNextScheduledAlarm());
		screen(Intent.ACTION_SCREEN_ON);
		poll();
		assertNotNull(window());
	}

	@Test
	public void delayToLockLetsTheAppBackWithinTheDelay() {
		GlobPre.getIns(app).setAllowShortExitOpen(true);
		GlobPre.getIns(app).setExitTime(5000);
		unlockChat();
		front(HOME);
		poll();
		poll();
		front(CHAT);
		poll();
		assertNull("back within the delay", window());
		TestSupport.idle(8000); // in use past the delay, then the screen goes off
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);
		poll();
		assertNull("screen back on within the delay", window());
		front(HOME);
		poll();
		poll();
		TestSupport.idle(6000);
		front(CHAT);
		poll();
		assertNotNull("back after the delay", window());
	}

	@Test
	public void appLockTurnedOffLocksNothing() {
		GlobPre.getIns(app).setApplockOpen(false);
		assertNull(alarms().peekNextScheduledAlarm());
		front(CHAT);
		service.startCommand(0, ++startId);
		assertNull(window());
		assertNull(alarms().peekNextScheduledAlarm());
		GlobPre.getIns(app).setApplockOpen(true);
		poll();
		assertNotNull(window());
	}

	@Test
	public void changedUnlockTypeBringsThePatternWindow() {
		PasswordManager.getInstance(app).setNinePwd("03678");
		GlobPre.getIns(app).setUnlockType(GlobPre.UNLOCK_TYPE_PATTERN);
		TestSupport.idle(20);
		front(CHAT);
		poll();
		View pattern = window().findViewById(R.id.lockPattern);
		assertNotNull(pattern);
		draw(pattern, 0, 3, 6, 7, 8);
		assertNull(window());
		assertEquals(CHAT, GlobPre.getIns(app).getLastUnlock());
	}

	/** A finger drawn over the dots of a laid-out LockPatternView. */
	private static void draw(View view, int... cells) {
		float size = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		for (int i = 0; i < cells.length; i++) {
			float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * size;
			float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * size;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		TestSupport.idle(100);
	}

	@Test
	public void locksChangedWhileRunningReachTheService() {
		install(app, "com.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
		lock("com.example.mail");
		new AppLockDao(app).delete(CHAT);
		front(CHAT);
		poll();
		assertNull(window());
		front("com.example.mail");
		poll();
		assertNotNull(window());
	}

	@Test
	public void topAppIsTheForegroundProcessWithActivities() {
		// A background service process listed before the app on top is not the app on top.
		front("com.example.sync", CHAT);
		poll();
		assertNotNull(window());
	}
}
