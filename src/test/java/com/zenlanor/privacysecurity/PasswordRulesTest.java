/*
 * Covers the rules and error paths under the password jobs: pattern length and mismatch handling
 * in the guide, a PIN chosen from the guide's menu, e-mail validation, three-miss help on the lock
 * screen, and Back on the picker steps. It also covers e-mail retrieval, its Send countdown, the
 * CountdownClock reset, and PIN key highlighting. Tests share PasswordJobsTest's helpers for
 * starting the guide, storing a password and reading popups. Timing comes only from idling the
 * main looper, except in the two tests whose utility packages are instrumented so the countdown
 * follows the host's clock.
 */
package com.zenlanor.privacysecurity;

import static com.zenlanor.privacysecurity.PasswordJobsTest.MD5_01258;
import static com.zenlanor.privacysecurity.PasswordJobsTest.MD5_1234;
import static com.zenlanor.privacysecurity.PasswordJobsTest.MD5_5678;
import static com.zenlanor.privacysecurity.PasswordJobsTest.helpShowing;
import static com.zenlanor.privacysecurity.PasswordJobsTest.popup;
import static com.zenlanor.privacysecurity.PasswordJobsTest.startGuide;
import static com.zenlanor.privacysecurity.PasswordJobsTest.storePattern;
import static com.zenlanor.privacysecurity.PasswordJobsTest.storePin;
import static com.zenlanor.privacysecurity.TestSupport.assertStarted;
import static com.zenlanor.privacysecurity.TestSupport.drawPattern;
import static com.zenlanor.privacysecurity.TestSupport.network;
import static com.zenlanor.privacysecurity.TestSupport.pin;
import static com.zenlanor.privacysecurity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.utils.CountdownClock;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** Issue 3: the rules, branches and error paths the password jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void guidePatternTooShortBackOnConfirmAndMismatchAllStartOver() {
		PassWordGuideActivity guide = startGuide(app);
		View pad = guide.findViewById(R.id.pattern_view);
		// Three cells are refused with the error tip, while the four cells that follow are taken
		// as a first draw.
		drawPattern(pad, 0, 1, 2);
		assertTip(guide, R.string.pattern_error_tip);
		drawPattern(pad, 6, 3, 0, 1);
		assertTip(guide, R.string.pattern_confirm);
		back(guide);
		assertTip(guide, R.string.pattern_set_first);
		// Back left the confirmation, so this is a new first draw, not a mismatch.
		drawPattern(pad, 0, 1, 2, 5, 8);
		assertTip(guide, R.string.pattern_confirm);
		// One cell short of the first draw: a mismatch, and nothing is saved.
		drawPattern(pad, 0, 1, 2, 5);
		assertTip(guide, R.string.pattern_error);
		assertEquals("", GlobPre.getIns(app).getPatternPwd());
		// After a mismatch the next draw is a first draw again: 0-1-2-5 is stored.
		drawPattern(pad, 0, 1, 2, 5);
		drawPattern(pad, 0, 1, 2, 5);
		TestSupport.idle(300);
		// A matching pair of 0-1-2-5 draws is saved; the stored value differs from the one for
		// 0-1-2-5-8.
		assertEquals("e36e7d9b1f0df7460ad3ac1958527273", GlobPre.getIns(app).getPatternPwd());
	}

	@Test
	public void guidePinFromMenuRetriesTheConfirmationAndInvalidEmailIsRefusedUntilSkip() {
		PassWordGuideActivity guide = startGuide(app);
		// The menu popup switches the guide from pattern to PIN entry; the 700 ms idles cover the
		// switch animation.
		guide.findViewById(R.id.menu_view).performClick();
		popup(app).findViewById(R.id.tv_popwindow).performClick();
		TestSupport.idle(700);
		View pad = guide.findViewById(R.id.mpinview);
		pin(pad, "1234");
		TestSupport.idle(700);
		// A wrong confirmation keeps the pad on the confirm step with nothing stored, so the next
		// 1234 is compared with the first entry and saved.
		pin(pad, "1235");
		TestSupport.idle(700);
		assertEquals(guide.getString(R.string.pin_confirm), ((TextView) pad.findViewById(R.id.enter_passcode)).getText());
		assertEquals("", GlobPre.getIns(app).getPinPwd());
		pin(pad, "1234");
		TestSupport.idle(300);
		assertEquals(MD5_1234, GlobPre.getIns(app).getPinPwd());
		assertEquals(1, GlobPre.getIns(app).getUnlockType());

		Dialog mail = ShadowDialog.getLatestDialog();
		View error = mail.findViewById(R.id.ll_layout_pwd_retreiv_email_error);
		// An empty address shows the error. Typing hides it, and an address without a dot in its
		// domain is refused again, starting nothing.
		mail.findViewById(R.id.tv_encrypt_mail_sure).performClick();
		assertEquals(View.VISIBLE, error.getVisibility());
		((EditText) mail.findViewById(R.id.et_encrypt_mail)).setText("me@example");
		assertFalse(error.getVisibility() == View.VISIBLE);
		mail.findViewById(R.id.tv_encrypt_mail_sure).performClick();
		assertEquals(View.VISIBLE, error.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Skip leaves the e-mail empty but still opens the main screen.
		mail.findViewById(R.id.tv_encrypt_mail_skip).performClick();
		assertEquals("", GlobPre.getIns(app).getEncryptedEmail());
		assertStarted(MainActivity.class);
	}

	@Test
	public void withAGoogleAccountTheGuideAsksForNoEmail() throws Exception {
		TestSupport.googleAccount(app);
		PassWordGuideActivity guide = startGuide(app);
		View pad = guide.findViewById(R.id.pattern_view);
		drawPattern(pad, 0, 1, 2, 5, 8);
		drawPattern(pad, 0, 1, 2, 5, 8);
		TestSupport.idle(300);
		assertEquals(MD5_01258, GlobPre.getIns(app).getPatternPwd());
		// No dialog at all, not even a dismissed one, was created.
		assertNull(ShadowDialog.getLatestDialog());
		assertStarted(MainActivity.class);
	}

	@Test
	public void patternLockAtStartOpensHelpAfterThreeMissesAndMainOnTheRightPattern() {
		storePattern(app);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View pad = splash.findViewById(R.id.lockPattern);
		// Three four-cell misses, each followed by 1100 ms of idle to clear the pad. The popup
		// appears only after the third, and misses start no activity.
		for (int i = 0; i < 3; i++) {
			assertFalse(helpShowing(app));
			drawPattern(pad, 0, 1, 2, 5);
			TestSupport.idle(1100);
		}
		assertTrue(helpShowing(app));
		assertNull(shadowOf(app).getNextStartedActivity());
		// No idle is needed here: the right pattern starts the main screen at once.
		drawPattern(pad, 0, 1, 2, 5, 8);
		assertStarted(MainActivity.class);
	}

	@Test
	public void pickersBackOnTheConfirmStepReturnsToTheFirstEntryAndOnTheFirstStepCloses() {
		storePattern(app);
		// A pattern is stored, so the PIN picker is changing the lock type. Back after the first
		// entry returns to that entry rather than closing the picker.
		Activity pinPicker = Robolectric.buildActivity(PickNumberActivity.class).setup().get();
		View pad = pinPicker.findViewById(R.id.pin_view);
		pin(pad, "1234");
		TestSupport.idle(700);
		back(pinPicker);
		TestSupport.idle(700);
		assertFalse(pinPicker.isFinishing());
		pin(pad, "5678");
		TestSupport.idle(700);
		pin(pad, "5678");
		TestSupport.idle(400);
		assertEquals(MD5_5678, GlobPre.getIns(app).getPinPwd());
		assertEquals(1, GlobPre.getIns(app).getUnlockType());
		// No Google account and no security e-mail: the settings flow offers to save one.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_encrypt_mail_skip).performClick();
		assertTrue(pinPicker.isFinishing());

		Activity patternPicker = Robolectric.buildActivity(PickPatternActivity.class).setup().get();
		// Lets the pattern picker's opening animation finish before drawing.
		TestSupport.idle(1500);
		View patternPad = patternPicker.findViewById(R.id.pattern_view);
		// The first draw is accepted, and Back discards it, so the next two draws are an entry and
		// its confirmation.
		drawPattern(patternPad, 6, 3, 0, 1);
		back(patternPicker);
		assertFalse(patternPicker.isFinishing());
		drawPattern(patternPad, 0, 1, 2, 5, 8);
		drawPattern(patternPad, 0, 1, 2, 5, 8);
		TestSupport.idle(400);
		assertEquals(MD5_01258, GlobPre.getIns(app).getPatternPwd());
		assertEquals(2, GlobPre.getIns(app).getUnlockType());

		// On the first step, with nothing entered, Back closes the picker.
		Activity closing = Robolectric.buildActivity(PickNumberActivity.class).setup().get();
		back(closing);
		assertTrue(closing.isFinishing());
	}

	/** The countdown reads System.currentTimeMillis: instrumented, it follows the host's clock. */
	@Test
	@Config(instrumentedPackages = { "com.zenlanor.privacysecurity.utils", "com.zenlanor.privacysecurity.password_retreive" })
	public void emailRetrievalRefusesBadInputAndSendWaitsOutItsCountdown() throws Exception {
		TestSupport.startServer();
		storePin(app, "1234");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = openRetrieval(splash);
		EditText address = (EditText) dialog.findViewById(R.id.et_layout_pwd_retreiv_mail);
		TextView send = (TextView) dialog.findViewById(R.id.tv_layout_pwd_retreive_send);
		// No dot in the domain: the error shows, and the countdown time stays 0, so none has
		// started.
		address.setText("lost@example");
		send.performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_layout_pwd_retreiv_mail_error).getVisibility());
		assertEquals(0, GlobPre.getIns(app).getCountdownTime(0));

		// Offline, a valid address only raises the no-network toast and still starts no countdown.
		network(app, false);
		address.setText("lost@example.com");
		send.performClick();
		assertEquals(app.getString(R.string.nonet_download_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(0, GlobPre.getIns(app).getCountdownTime(0));

		network(app, true);
		send.performClick();
		// The code comes on a worker; the host's clock stays for the countdown below.
		waitFor(0, () -> !GlobPre.getIns(app).getAuthCode().isEmpty());
		((EditText) dialog.findViewById(R.id.et_pwd_retreive_code)).setText("x" + GlobPre.getIns(app).getAuthCode());
		dialog.findViewById(R.id.tv_pwd_retreive_code_sure).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_pwd_retreive_code_error).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		dialog.findViewById(R.id.tv_pwd_retreive_code_cancel).performClick();

		// Opened again within the interval, Send still counts down.
		TestSupport.idle(10000);
		send = (TextView) openRetrieval(splash).findViewById(R.id.tv_layout_pwd_retreive_send);
		TestSupport.idle(10);
		assertFalse(send.isClickable());
		assertTrue(send.getText().toString(), send.getText().toString().endsWith("(48)"));
		// Idling past the end gives Send back its plain text and makes it clickable.
		TestSupport.idle(50000);
		assertTrue(send.isClickable());
		assertTrue(send.getText().toString().equalsIgnoreCase(app.getString(R.string.send)));
	}

	/** resetCount starts the count again from its full time, and that count ends (instrumented as above). */
	@Test
	@Config(instrumentedPackages = { "com.zenlanor.privacysecurity.utils", "com.zenlanor.privacysecurity.password_retreive" })
	public void countdownResetCountsAgainToTheEnd() {
		// An array, so the anonymous subclass can count completions.
		final int[] ended = new int[1];
		// A 3000 ms count with a 1000 ms repeat.
		CountdownClock clock = new CountdownClock(3000, 1000) {
			protected void onCountdownRepeatAlert(long remainTime) {
			}

			protected void onCountdownInterrupt() {
			}

			protected void onCountdownComplete() {
				ended[0]++;
			}
		};
		clock.startCount();
		TestSupport.idle(2000);
		// Reset at 2000 ms restarts the full 3000 ms, so the end moves from 3000 to 5000. At 4500
		// it has not ended, and at 5500 it has ended exactly once.
		clock.resetCount();
		TestSupport.idle(2500);
		assertEquals(0, ended[0]);
		TestSupport.idle(1000);
		assertEquals(1, ended[0]);
	}

	/** A PIN key held down lights up, and the press still types. */
	@Test
	public void pinKeyLightsWhileHeldAndStillTypes() {
		storePin(app, "1234");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		int[] keys = { R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4 };
		for (int id : keys) {
			View key = splash.findViewById(id);
			long t = SystemClock.uptimeMillis();
			// The key is held for 200 ms of idle, enough for the overlay to show. The up event
			// then completes the press, and 600 ms of idle follows before the next key.
			key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			TestSupport.idle(200);
			assertEquals(View.VISIBLE, key.findViewById(R.id.iv_alpha).getVisibility());
			key.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
			TestSupport.idle(600);
		}
		// The four presses type 1234, the stored PIN, so the splash screen unlocks.
		assertStarted(MainActivity.class);
	}

	/**
	 * Opens the retrieval icon's popup, taps Forgot password and returns the dialog it opens.
	 */
	private Dialog openRetrieval(Activity splash) {
		splash.findViewById(R.id.splash_pwd_retrv_ic).performClick();
		popup(app).findViewById(R.id.tv_popwindow_find_pwd).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void back(Activity activity) {
		// Only the down event is sent; the activities under test react to it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The tip fades out and in again (200 ms each) around its new text. */
	private static void assertTip(Activity activity, int text) {
		// 450 ms covers the 200 ms fade-out and 200 ms fade-in. The guide and the pattern picker
		// keep the tip in differently named views.
		TestSupport.idle(450);
		TextView tip = (TextView) activity.findViewById(activity instanceof PassWordGuideActivity ? R.id.tv_tip : R.id.tv_pattern_tip);
		assertEquals(activity.getString(text), tip.getText().toString());
	}
}
