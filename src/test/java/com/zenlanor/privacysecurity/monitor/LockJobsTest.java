/*
 * Drives the app-lock service under Robolectric the way the system runs it. setUp installs a chat
 * app and a home app, sets the PIN 1234, locks chat and only creates PrivacyService. poll() then
 * fires the service's next scheduled alarm and delivers the restart intent it produced, so every
 * check runs through the real alarm loop. window() reads the single view the window manager holds,
 * and each test asserts whether a lock window covers the app after a poll, a PIN or pattern, a
 * screen broadcast or a settings change. TestSupport holds the shared device state and is reset
 * first in every test.
 */
package com.zenlanor.privacysecurity.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.db.AppLockDao;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.window.PatternUnlockWindow;
import com.zenlanor.privacysecurity.window.PinUnlockWindow;
import com.zenlanor.privacysecurity.window.library.IXWindowManager;
import com.zenlanor.privacysecurity.window.library.XWindowImpl;
import com.zenlanor.privacysecurity.window.library.XWindowManagerImpl;

/** The lock service as the system runs it: started, then woken by its alarm while an app is on top. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
	static final String CHAT = "com.example.chat";
	static final String HOME = "com.example.home";
	private Application app;
	private ServiceController<PrivacyService> service;
	/**
	 * Raised before each startCommand so every start gets a new id, as the system gives; it is
	 * never reset within a test.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		// Runs before any install or lock so this test starts from TestSupport's reset state, not
		// from what an earlier test left.
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		TestSupport.install(app, CHAT, "Chat", Intent.CATEGORY_LAUNCHER);
		TestSupport.install(app, HOME, "Home", Intent.CATEGORY_HOME);
		PasswordManager.getInstance(app).setPinPwd("1234");
		// Chat is locked before the service exists, so the very first poll must already cover it.
		lock(CHAT);
		// Only onCreate runs here; poll() asserts that an alarm is already scheduled, so creating
		// the service alone must set its first alarm.
		service = Robolectric.buildService(PrivacyService.class).create();
	}

	private void lock(String pkg) {
		// Only pkgName is filled in; that alone is enough for the DAO entry to lock the app.
		AppBean bean = new AppBean();
		bean.pkgName = pkg;
		new AppLockDao(app).insert(bean);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The service's alarm goes off: the system starts the service with the alarm's intent. */
	private void poll() {
		// peek leaves the alarm in place, and the assert fails the test at once if the service
		// stopped scheduling itself.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertNotNull("the monitor's alarm is set", alarm);
		alarms().fireAlarm(alarm);
		// getNextStartedService consumes the intent, so the next poll sees only the start that the
		// next alarm causes.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PrivacyService.class.getName(), started.getComponent().getClassName());
		// Delivers the alarm's own intent with flags 0 and a fresh id, as the system would after
		// the alarm.
		service.withIntent(started).startCommand(0, ++startId);
		TestSupport.idle(300);
	}

	private View window() {
		List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// Two lock windows at once would fail here, so every caller also checks that the service
		// never stacks windows.
		assertTrue(views.size() <= 1);
		return views.isEmpty() ? null : views.get(0);
	}

	private static void typePin(View window, String pin) {
		TestSupport.pin(window, pin);
		// The 1000 ms idle gives the window time to check the PIN and close before the caller
		// asserts.
		TestSupport.idle(1000);
	}

	private void screen(String action) {
		// The broadcast reaches whatever receivers are registered, and the short idle lets them
		// run before the caller checks alarms.
		app.sendBroadcast(new Intent(action));
		TestSupport.idle(10);
	}

	private void unlockChat() {
		// Chat must be in front before the poll, or no window opens and typePin gets null.
		TestSupport.front(app, CHAT);
		poll();
		typePin(window(), "1234");
		assertNull(window());
	}

	@Test
	public void lockedAppIsCoveredUntilTheRightPin() {
		// A background service process listed before the app on top is not the app on top.
		TestSupport.front(app, HOME, CHAT);
		// With home listed first, a cover on chat shows the service picked chat as the app on top.
		poll();
		View window = window();
		assertNotNull(window.findViewById(R.id.pin_view));
		// One digit off: the window stays and a second try is still possible in the same window.
		typePin(window, "1235");
		assertNotNull("a wrong PIN is refused", window());
		typePin(window, "1234");
		assertNull(window());
		assertEquals(CHAT, GlobPre.getIns(app).getLastUnlock());
		// Chat is still on top after unlocking, and this further poll must not cover it again.
		poll();
		assertNull("the unlocked app stays usable", window());
	}

	@Test
	public void leavingTheAppOrScreenOffLocksItAgain() {
		unlockChat();
		TestSupport.front(app, HOME);
		poll();
		poll();
		TestSupport.front(app, CHAT);
		// Chat came back after home was on top, so the earlier unlock no longer counts.
		poll();
		assertNotNull(window());
		typePin(window(), "1234");
		screen(Intent.ACTION_SCREEN_OFF);
		// Screen off must cancel the alarm; poll() would fail if no alarm were set.
		assertNull("polling stops while the screen is off", alarms().peekNextScheduledAlarm());
		screen(Intent.ACTION_SCREEN_ON);
		// After screen on an alarm is set again, and the app on top is covered even though it was
		// unlocked before the screen went off.
		poll();
		assertNotNull(window());
	}

	@Test
	public void delayToLockLetsTheAppBackWithinTheDelay() {
		GlobPre.getIns(app).setAllowShortExitOpen(true);
		// A 5000 ms exit delay: coming back within 5 s skips the lock, later it does not.
		GlobPre.getIns(app).setExitTime(5000);
		unlockChat();
		TestSupport.front(app, HOME);
		poll();
		poll();
		TestSupport.front(app, CHAT);
		poll();
		assertNull("back within the delay", window());
		TestSupport.idle(8000); // in use past the delay, then the screen goes off
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);
		poll();
		// Use past the delay before screen off does not count; only time away from the app does.
		assertNull("screen back on within the delay", window());
		TestSupport.front(app, HOME);
		poll();
		poll();
		// 6000 ms away is more than the 5000 ms delay, so the return below is covered.
		TestSupport.idle(6000);
		TestSupport.front(app, CHAT);
		poll();
		assertNotNull("back after the delay", window());
	}

	@Test
	public void appLockTurnedOffLocksNothing() {
		GlobPre.getIns(app).setApplockOpen(false);
		// Turning app lock off cancels the alarm at once, with no poll in between.
		assertNull(alarms().peekNextScheduledAlarm());
		TestSupport.front(app, CHAT);
		// A start without an alarm intent, with chat on top, must neither cover chat nor schedule
		// polling.
		service.startCommand(0, ++startId);
		assertNull(window());
		assertNull(alarms().peekNextScheduledAlarm());
		GlobPre.getIns(app).setApplockOpen(true);
		// Turning the lock back on must schedule the alarm again, since poll() asserts that one
		// exists.
		poll();
		assertNotNull(window());
	}

	@Test
	public void changedUnlockTypeBringsThePatternWindow() {
		// The saved pattern cells 0, 3, 6, 7, 8 are the ones drawn below, so the draw unlocks.
		PasswordManager.getInstance(app).setNinePwd("03678");
		GlobPre.getIns(app).setUnlockType(GlobPre.UNLOCK_TYPE_PATTERN);
		// Short idle so the new unlock type is in effect before the first poll.
		TestSupport.idle(20);
		TestSupport.front(app, CHAT);
		poll();
		View pattern = window().findViewById(R.id.lockPattern);
		assertNotNull(pattern);
		TestSupport.drawPattern(pattern, 0, 3, 6, 7, 8);
		TestSupport.idle(100);
		assertNull(window());
		assertEquals(CHAT, GlobPre.getIns(app).getLastUnlock());
	}

	@Test
	public void locksChangedWhileRunningReachTheService() {
		TestSupport.install(app, "com.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
		lock("com.example.mail");
		// Both changes happen after the service was created, so the poll must see the current lock
		// list, not the one from start-up.
		new AppLockDao(app).delete(CHAT);
		TestSupport.front(app, CHAT);
		poll();
		assertNull(window());
		TestSupport.front(app, "com.example.mail");
		poll();
		assertNotNull(window());
	}

	/** The extras the monitor gives a lock window. */
	private static Intent lockIntent(String pkg, String name) {
		// The keys "pkgname" and "appName" are the extras a lock window reads.
		return new Intent().putExtra("pkgname", pkg).putExtra("appName", name);
	}

	@Test
	public void aWindowOfAnotherKindTakesThePlaceOfTheLast() {
		IXWindowManager windows = XWindowManagerImpl.getWindowManager(app);
		windows.show(lockIntent(CHAT, "Chat"), PinUnlockWindow.class, MonitorImpl.getIns(), PasswordManager.getInstance(app));
		// remove and the next show run with no idle between them, so the removal is still pending
		// when the new window is asked for.
		windows.remove();
		windows.show(lockIntent(CHAT, "Chat"), PatternUnlockWindow.class, MonitorImpl.getIns(), PasswordManager.getInstance(app));
		// The idle lets the pending removal run; the new pattern window must still be there
		// afterwards.
		TestSupport.idle(300);
		View window = window();
		assertNotNull("the new window outlasts the removal asked before it", window);
		assertNotNull(window.findViewById(R.id.lockPattern));
	}

	@Test
	public void aLockWindowStartedAgainCoversTheNextApp() {
		// The disguise type is set before the windows are built so their disguise text is filled
		// in.
		GlobPre.getIns(app).setDisguiseType(100);
		for (XWindowImpl w : new XWindowImpl[] { new PinUnlockWindow(app, MonitorImpl.getIns(), PasswordManager.getInstance(app)),
				new PatternUnlockWindow(app, MonitorImpl.getIns(), PasswordManager.getInstance(app)) }) {
			w.onCreate(lockIntent(CHAT, "Chat").getExtras());
			w.finish();
			// Started again after finish with mail's extras, the same instance must replace chat's
			// name with mail's in the disguise text.
			w.onStart(lockIntent("com.example.mail", "Mail").getExtras());
			assertEquals(app.getString(R.string.exce_dialog_text_end, "Mail"),
					((TextView) w.findViewById(R.id.disg_exception_packagename)).getText().toString());
			w.finish();
		}
	}

	/** A lock window with a back of its own, as a theme's window may have. */
	public static class BackWindow extends PinUnlockWindow {
		static int backs;

		public BackWindow(Context context, Object monitor, Object pwdManager) {
			super(context, monitor, pwdManager);
		}

		@Override
		protected boolean onBackPress() {
			backs++;
			// Returning true marks the back press as handled by the window.
			return true;
		}
	}

	@Test
	public void backOnTheLockWindowReachesIt() {
		BackWindow.backs = 0;
		XWindowManagerImpl.getWindowManager(app).show(lockIntent(CHAT, "Chat"), BackWindow.class, MonitorImpl.getIns(),
				PasswordManager.getInstance(app));
		TestSupport.idle(10);
		View window = window();
		// The system gives key focus to the top window that can take it; the host leaves that to the test.
		assertEquals(0, ((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		((ShadowViewRootImpl) Shadow.extract(window.getViewRootImpl())).callWindowFocusChanged(true);
		// The key goes through the view root that now has focus, so it reaches the window's own
		// onBackPress.
		window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.idle(10);
		assertEquals(1, BackWindow.backs);
	}
}
