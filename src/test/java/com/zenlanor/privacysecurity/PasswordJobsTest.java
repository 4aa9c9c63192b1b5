/*
 * Drives the lock app's password jobs end to end through its real activities under Robolectric.
 * The jobs are settings that survive a simulated restart, first-run pattern setup, unlocking on
 * the splash screen, and password retrieval through a Google account or through an e-mailed code.
 * Each test resets shared state, stores a password through PasswordManager and GlobPre or types
 * and draws one on the pads, and idles the main looper past the app's animations. It then checks
 * stored values, dialogs and the activities started. The static helpers at the end are shared with
 * PasswordRulesTest.
 */
package com.zenlanor.privacysecurity;

import static com.zenlanor.privacysecurity.TestSupport.assertStarted;
import static com.zenlanor.privacysecurity.TestSupport.drawPattern;
import static com.zenlanor.privacysecurity.TestSupport.pin;
import static com.zenlanor.privacysecurity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.password_retreive.PwdCmdImplFromRetreive;
import com.zenlanor.privacysecurity.provider.ConfigProvider;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** Issue 3, one test per job: settings store, first run, unlock at start, retrieval of the password (its change from Settings: MainSettingsTest). */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

	/**
	 * Stored forms expected from getPinPwd for the PINs 1234 and 5678; the store holds these
	 * strings, not the digits.
	 */
	static final String MD5_1234 = "81dc9bdb52d04dc20036dbd8313ed055";
	static final String MD5_5678 = "674f3c2c1a8a6f90461e8a66fb5550ba";
	/** Pattern 0-1-2-5-8 (top row, then down the right column). */
	static final String MD5_01258 = "82479eb5db0e532600e10471051dde3a";

	Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingsStoreKeepsValuesAcrossRestart() throws Exception {
		GlobPre pre = GlobPre.getIns(app);
		pre.setUnlockType(2);
		pre.setEncryptedEmail("me@example.com");
		// The value exceeds the int range, so reading it back shows the countdown is kept as a
		// long without truncation.
		pre.setCountdownTime(1234567890123L);
		pre.setApplockOpen(false);

		// A restart: a new provider over the same data and a new GlobPre.
		Robolectric.setupContentProvider(ConfigProvider.class, ConfigProvider.AUTOHORITY);
		TestSupport.reset();
		pre = GlobPre.getIns(app);
		assertEquals(2, pre.getUnlockType());
		assertEquals("me@example.com", pre.getEncryptedEmail());
		assertEquals(1234567890123L, pre.getCountdownTime(0));
		assertFalse(pre.bApplockOpen());
	}

	@Test
	public void firstRunSetsPatternAndEmailThenOpensMain() {
		PassWordGuideActivity guide = startGuide(app);
		View pad = guide.findViewById(R.id.pattern_view);
		// The first draw is the entry and the second its confirmation; only a matching pair is
		// saved.
		drawPattern(pad, 0, 1, 2, 5, 8);
		drawPattern(pad, 0, 1, 2, 5, 8);
		TestSupport.idle(300);
		assertEquals(MD5_01258, GlobPre.getIns(app).getPatternPwd());
		// Type 2 is the pattern lock, the value storePattern sets; storePin sets 1.
		assertEquals(2, GlobPre.getIns(app).getUnlockType());

		// With no Google account on the phone, the guide follows the saved pattern with this
		// security e-mail dialog.
		Dialog mail = ShadowDialog.getLatestDialog();
		((EditText) mail.findViewById(R.id.et_encrypt_mail)).setText("me@example.com");
		mail.findViewById(R.id.tv_encrypt_mail_sure).performClick();
		assertEquals("me@example.com", GlobPre.getIns(app).getEncryptedEmail());
		assertStarted(MainActivity.class);
	}

	@Test
	public void pinLockAtStartOpensHelpAfterThreeMissesAndMainOnTheRightPin() {
		storePin(app, "1234");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View pad = splash.findViewById(R.id.pin_view);
		// Each wrong PIN is followed by 500 ms of idle before the next; the help popup must still
		// be hidden before each of the three misses and shown only after the third.
		for (int i = 0; i < 3; i++) {
			assertFalse(helpShowing(app));
			pin(pad, "1111");
			TestSupport.idle(500);
		}
		assertTrue(helpShowing(app));
		pin(pad, "1234");
		TestSupport.idle(200);
		assertStarted(MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void forgotPasswordWithGoogleAccountConfirmsItThenOpensThePatternPicker() throws Exception {
		// With a Google account present, Forgot password confirms through the account instead of
		// asking for an e-mail.
		TestSupport.googleAccount(app);
		storePattern(app);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_pwd_retrv_ic).performClick();
		popup(app).findViewById(R.id.tv_popwindow_find_pwd).performClick();
		// Confirmed on a worker thread, which starts the picker and finishes.
		waitFor(splash::isFinishing);
		assertStarted(PickPatternActivity.class);
	}

	@Test
	public void forgotPasswordByEmailSendsACodeAndTheRightCodeLetsAPinBeSet() throws Exception {
		// The code is sent through the local server, which writes it to a mailbox file under
		// stubs.out.
		TestSupport.startServer();
		storePin(app, "1234");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_pwd_retrv_ic).performClick();
		popup(app).findViewById(R.id.tv_popwindow_find_pwd).performClick();
		Dialog send = ShadowDialog.getLatestDialog();
		((EditText) send.findViewById(R.id.et_layout_pwd_retreiv_mail)).setText("lost@example.com");
		send.findViewById(R.id.tv_layout_pwd_retreive_send).performClick();
		waitFor(() -> !TextUtils.isEmpty(GlobPre.getIns(app).getAuthCode()));
		// The default folder applies because this test does not call NetData.use, so stubs.out may
		// be unset.
		File box = new File(System.getProperty("stubs.out", "target/stubs-out"), "mail/lost@example.com");
		String code = new String(Files.readAllBytes(box.toPath()), "UTF-8").trim();
		assertEquals(code, GlobPre.getIns(app).getAuthCode());

		((EditText) send.findViewById(R.id.et_pwd_retreive_code)).setText(code);
		send.findViewById(R.id.tv_pwd_retreive_code_sure).performClick();
		// A correct code swaps in the retrieval password command, so the picker that follows sets
		// a new PIN without asking for the old one.
		assertTrue(CommandManager.getInstance().getPwdCommand() instanceof PwdCmdImplFromRetreive);
		assertTrue(splash.isFinishing());
		// Robolectric only records the started intent; the picker is built from that intent so it
		// runs with the same extras.
		Activity picker = Robolectric.buildActivity(PickNumberActivity.class, assertStarted(PickNumberActivity.class)).setup().get();
		View pad = picker.findViewById(R.id.pin_view);
		// The first entry and then its confirmation, with 700 ms of idle between so the pad can
		// move to the confirm step.
		pin(pad, "5678");
		TestSupport.idle(700);
		pin(pad, "5678");
		TestSupport.idle(400);
		assertEquals(MD5_5678, GlobPre.getIns(app).getPinPwd());

		Dialog offer = ShadowDialog.getLatestDialog();
		// The offer is prefilled with the address the code went to, and confirming it saves that
		// address.
		assertEquals("lost@example.com", ((TextView) offer.findViewById(R.id.et_encrypt_mail)).getText().toString());
		offer.findViewById(R.id.tv_encrypt_mail_sure).performClick();
		assertEquals("lost@example.com", GlobPre.getIns(app).getEncryptedEmail());
		assertTrue(picker.isFinishing());
	}

	// ---- shared with PasswordRulesTest ----

	/** Launcher start without a password, on to the guide once its opening animations are over. */
	static PassWordGuideActivity startGuide(Application app) {
		// With no password stored, the splash screen forwards to the guide once the looper has
		// idled 1200 ms.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		TestSupport.idle(1200);
		PassWordGuideActivity guide = Robolectric.buildActivity(PassWordGuideActivity.class, assertStarted(PassWordGuideActivity.class)).setup().get();
		// 4000 ms lets the guide's opening animations finish, so later touches reach the pattern
		// pad.
		TestSupport.idle(4000);
		return guide;
	}

	static void storePin(Application app, String pin) {
		// Stores the PIN and sets unlock type 1, so the splash screen shows the PIN pad.
		PasswordManager.getInstance(app).setPinPwd(pin);
		GlobPre.getIns(app).setUnlockType(1);
	}

	static void storePattern(Application app) {
		// "01258" is the cell sequence drawPattern(pad, 0, 1, 2, 5, 8) produces, so that draw
		// unlocks.
		PasswordManager.getInstance(app).setNinePwd("01258");
		GlobPre.getIns(app).setUnlockType(2);
	}

	static View popup(Application app) {
		// Throws if no popup has been shown yet.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	static boolean helpShowing(Application app) {
		// Checked for null because before the first miss no popup exists.
		return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
	}
}
