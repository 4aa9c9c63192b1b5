/*
 * Robolectric tests of the disguise feature. They cover the main screen's three choices and the
 * marks beside them, the practice activities for the force-close and fingerprint covers, the lock
 * window those covers hide, and the five-tap TouchEventStrategy. Helpers bind PrivacyService, send
 * raw touch events, and find the lock window among the views added through the window manager.
 * State is reset before each test, and the stored disguise type is set per test with GlobPre.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.gesture.TouchEventStrategy;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;

@RunWith(RobolectricTestRunner.class)
public class ChameleonJobsTest {
	/**
	 * The package of the fake app that showLockWindow installs, locks and brings to the front.
	 */
	static final String LOCKED = "com.example.chat";
	private Application app;
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** MainActivity's drawer → Chameleon. */
	private void openChameleon() {
		TestSupport.bindServices(app, PrivacyService.class);
		mainController = TestSupport.openFromDrawer(R.id.cm_menu_item_disguise);
		main = mainController.get();
	}

	/**
	 * Returns the id of the only visible mark, or 0 if none is visible. The assertion fails as
	 * soon as a second visible mark is found.
	 */
	private int mark() {
		int[] ids = { R.id.iv_none_choose, R.id.iv_fc_choose, R.id.iv_finger_choose };
		int shown = 0;
		for (int id : ids) {
			if (main.findViewById(id).getVisibility() == View.VISIBLE) {
				assertEquals("one mark only", 0, shown);
				shown = id;
			}
		}
		return shown;
	}

	/** The practised gesture: a tap, then a second press held. */
	static void tapThenPress(View v) {
		// The windows' gesture detector sees the UP only on a clickable view.
		assertTrue(v.isClickable());
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart, then 100 ms of looper time, then a second DOWN left held
		// for 150 ms without an UP.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		TestSupport.idle(100);
		t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		TestSupport.idle(150);
	}

	private long[] vibration() {
		// The last vibration pattern the vibrator shadow recorded.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	/** As the service does when a locked app comes to the front: the lock window over it. */
	static View showLockWindow(Application app) {
		// The lock window asks for this PIN, and patternLockWindowFingerprintCover replaces it
		// with a pattern first.
		PasswordManager.getInstance(app).setPinPwd("1234");
		TestSupport.install(app, LOCKED, "Chat", Intent.CATEGORY_LAUNCHER);
		// The service is bound only when the monitor has not been created yet, so repeated calls
		// do not bind it again.
		if (!MonitorImpl.getIns().isCreated()) {
			TestSupport.bindServices(app, PrivacyService.class);
		}
		MonitorImpl.getIns().addLock(LOCKED);
		TestSupport.front(app, LOCKED);
		MonitorImpl.getIns().onStart();
		TestSupport.idle(100);
		// The lock window is the window-manager view that contains parent_layout; if none does,
		// the test fails.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.parent_layout) != null) {
				return v;
			}
		}
		throw new AssertionError("no lock window");
	}

	@Test
	public void noneAppliesAtOnceAndGotItHidesCard() {
		GlobPre.getIns(app).setDisguiseType(100);
		openChameleon();
		// A stored type of 100 shows the force-close mark.
		assertEquals(R.id.iv_fc_choose, mark());
		main.findViewById(R.id.ll_none).performClick();
		// Choosing none stores 300 at once, with no practice screen.
		assertEquals(300, GlobPre.getIns(app).getDisguiseType());
		assertEquals(app.getString(R.string.applicd), ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.iv_none_choose, mark());

		View card = main.findViewById(R.id.card_chameleon);
		assertEquals(View.VISIBLE, card.getVisibility());
		main.findViewById(R.id.card_got_it).performClick();
		assertTrue(GlobPre.getIns(app).isHaveShowDisguiseCard());
		// The card turns INVISIBLE only after 1200 ms of looper time, not at the click itself.
		TestSupport.idle(1200);
		assertEquals(View.INVISIBLE, card.getVisibility());
	}

	@Test
	public void forceClosePractisedThenApplied() {
		openChameleon();
		main.findViewById(R.id.ll_fc).performClick();
		DisguiseFcActivity fc = Robolectric.buildActivity(DisguiseFcActivity.class,
				TestSupport.assertStarted(DisguiseFcActivity.class)).setup().get();
		View cont = fc.findViewById(R.id.tv_continue);
		// Continue stays hidden until the gesture has been done once.
		assertNotEquals(View.VISIBLE, cont.getVisibility());
		tapThenPress(fc.findViewById(R.id.click_area_exce));
		// A successful gesture vibrates with the pattern 100, 100.
		assertArrayEquals(new long[] { 100, 100 }, vibration());
		assertEquals(app.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cont.getVisibility());
		cont.performClick();
		assertEquals(100, GlobPre.getIns(app).getDisguiseType());
		assertTrue(fc.isFinishing());
		// After a full restart the marks are read again, and the force-close mark must follow the
		// stored type 100.
		mainController.pause().stop().restart().start().resume();
		assertEquals(R.id.iv_fc_choose, mark());
	}

	@Test
	public void fingerprintPractisedThenApplied() {
		openChameleon();
		main.findViewById(R.id.ll_fingerprint).performClick();
		DisguiseFingerprintActivity fp = Robolectric.buildActivity(DisguiseFingerprintActivity.class,
				TestSupport.assertStarted(DisguiseFingerprintActivity.class)).setup().get();
		View cont = fp.findViewById(R.id.tv_continue);
		assertNotEquals(View.VISIBLE, cont.getVisibility());
		tapThenPress(fp.findViewById(R.id.iv_finger_press));
		assertArrayEquals(new long[] { 100, 100 }, vibration());
		assertEquals(View.VISIBLE, cont.getVisibility());
		cont.performClick();
		assertEquals(GlobPre.DISGUISE_TYPE_FINGER_PRINTING, GlobPre.getIns(app).getDisguiseType());
		assertEquals(app.getString(R.string.applicd), ShadowToast.getTextOfLatestToast());
		assertTrue(fp.isFinishing());
		// The same restart check, here for the fingerprint mark.
		mainController.pause().stop().restart().start().resume();
		assertEquals(R.id.iv_finger_choose, mark());
	}

	@Test
	public void lockWindowCoversUntilPractisedGesture() {
		GlobPre.getIns(app).setDisguiseType(100);
		View lock = showLockWindow(app);
		View pin = lock.findViewById(R.id.parent_layout);
		// Under the force-close cover the PIN layout is GONE, and the cover names the app by its
		// label "Chat".
		assertEquals(View.GONE, pin.getVisibility());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.rl_exception_exit).getVisibility());
		assertEquals(app.getString(R.string.exce_dialog_text_end, "Chat"),
				((TextView) lock.findViewById(R.id.disg_exception_packagename)).getText().toString());
		tapThenPress(lock.findViewById(R.id.click_area_exce));
		// After the gesture the PIN layout shows and the unlock disguise layer is gone.
		assertEquals(View.VISIBLE, pin.getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.rl_unlock_disguise).getVisibility());
		assertArrayEquals(new long[] { 100, 100 }, vibration());
	}

	@Test
	public void loneTapOnForceCloseCoverGoesHome() throws Exception {
		GlobPre.getIns(app).setDisguiseType(100);
		View lock = showLockWindow(app);
		View ok = lock.findViewById(R.id.click_area_exce);
		// A slow tap first (a show-press, then the tap); its window runs out without going home.
		long t = SystemClock.uptimeMillis();
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		TestSupport.idle(150);
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5, 5, 0));
		// Real time passes past the 2 s window, then the looper runs so anything posted when it
		// ran out is handled.
		Thread.sleep(2300);
		TestSupport.idle(10);
		t = SystemClock.uptimeMillis();
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// No second press within the gesture's 2 s: the user is sent home, the lock stays covered.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(View.GONE, lock.findViewById(R.id.parent_layout).getVisibility());
	}

	@Test
	public void patternLockWindowFingerprintCover() {
		GlobPre.getIns(app).setDisguiseType(200);
		// Unlock type 2 with a pattern password makes the lock window show a pattern view under
		// the fingerprint cover.
		GlobPre.getIns(app).setUnlockType(2);
		PasswordManager.getInstance(app).setNinePwd("0124");
		View lock = showLockWindow(app);
		assertNotNull(lock.findViewById(R.id.lockPattern));
		View pattern = lock.findViewById(R.id.parent_layout);
		assertEquals(View.GONE, pattern.getVisibility());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.rl_fingerprint).getVisibility());
		tapThenPress(lock.findViewById(R.id.iv_finger_press));
		assertEquals(View.VISIBLE, pattern.getVisibility());
	}

	/** The five-tap gesture: five taps within 5 s finish it; a window that runs out interrupts it, on the UI thread. */
	@Test
	public void fiveTapsFinishAndEachWindowRunsOutOnItsOwn() throws Exception {
		View v = new View(app);
		v.setClickable(true);
		TouchEventStrategy strategy = new TouchEventStrategy(v);
		// The five-tap strategy that the test's own description explains.
		strategy.setStrategy(TouchEventStrategy.PAINTED_EGGSHELL);
		final List<String> heard = new ArrayList<String>();
		strategy.setOnTouchStrategyListener(new TouchEventStrategy.OnTouchStrategyListener() {
			public void onInterrupts() {
				// The thread is recorded, so an interrupt delivered off the main looper shows up
				// as a different string.
				heard.add(Looper.myLooper() == Looper.getMainLooper() ? "interrupt" : "interrupt off the UI thread");
			}

			public void onFinish() {
				heard.add("finish");
			}
		});
		v.setOnTouchListener(strategy);
		for (int i = 0; i < 5; i++) {
			tap(v);
		}
		// 5300 ms of real time passes the 5 s window, and the idle then handles anything it
		// posted.
		Thread.sleep(5300);
		TestSupport.idle(10);
		// Five taps give only finish: no interrupt follows once the gesture is complete.
		assertEquals(Arrays.asList("finish"), heard);
		// A new window starts with the next tap; four taps in it are not enough.
		for (int i = 0; i < 4; i++) {
			tap(v);
		}
		Thread.sleep(5300);
		TestSupport.idle(10);
		// Four taps and an expired window add exactly one interrupt, and it arrives on the UI
		// thread.
		assertEquals(Arrays.asList("finish", "interrupt"), heard);
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Each tap adds 400 ms of looper time, so five taps span about 2 s, well inside the 5 s
		// window.
		TestSupport.idle(400);
	}
}
