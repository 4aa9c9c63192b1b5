package com.zenlanor.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.password_retreive.PwdCmdImplFromRetreive;
import com.zenlanor.privacysecurity.provider.ConfigProvider;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** Issue 3, one test per job: settings store, first run, unlock at start, change and retrieval of the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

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
	public void settingsStoreKeepsValuesAcrossRestartAndTellsTheMonitor() throws Exception {
		GlobPre pre = GlobPre.getIns(app);
		pre.setUnlockType(2);
		pre.setEncryptedEmail("me@example.com");
		pre.setCountdownTime(1234567890123L);
		Robolectric.buildService(PrivacyService.class).create();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		pre.setApplockOpen(false);
		assertTrue("the monitor hears bOpen and stops its checks", shadowOf(am).getScheduledAlarms().isEmpty());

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
		draw(pad, 0, 1, 2, 5, 8);
		draw(pad, 0, 1, 2, 5, 8);
		TestSupport.idle(300);
		assertEquals(MD5_01258, GlobPre.getIns(app).getPatternPwd());
		assertEquals(2, GlobPre.getIns(app).getUnlockType());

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
	public void settingsChangeToPatternStoresItAndRefreshesTheRow() {
		storePin(app, "1234");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.cm_menu_item_basicsetting).performClick();
		TestSupport.idle(500);
		View row = clickable(findText(main.getWindow().getDecorView(), main.getString(R.string.unlock_pattern)));
		row.performClick();
		popup(app).findViewById(R.id.tv_lock_patten_popwindow_puzzle).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(PickPatternActivity.class.getName(), request.getComponent().getClassName());

		// With a security e-mail stored the picker just closes after saving.
		GlobPre.getIns(app).setEncryptedEmail("me@example.com");
		Activity picker = Robolectric.buildActivity(PickPatternActivity.class, request).setup().get();
		TestSupport.idle(1500);
		draw(picker.findViewById(R.id.pattern_view), 0, 1, 2, 5, 8);
		draw(picker.findViewById(R.id.pattern_view), 0, 1, 2, 5, 8);
		TestSupport.idle(400);
		assertEquals(MD5_01258, GlobPre.getIns(app).getPatternPwd());
		assertEquals(2, GlobPre.getIns(app).getUnlockType());
		assertTrue(picker.isFinishing());

		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertNotNull(findText(row, main.getString(R.string.setting_unlock_patten_pattern)));
	}

	@Test
	public void forgotPasswordWithGoogleAccountConfirmsItThenOpensThePatternPicker() throws Exception {
		addGoogleAccount(app);
		storePattern(app);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_pwd_retrv_ic).performClick();
		popup(app).findViewById(R.id.tv_popwindow_find_pwd).performClick();
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(20);
		}
		assertStarted(PickPatternActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void forgotPasswordByEmailSendsACodeAndTheRightCodeLetsAPinBeSet() throws Exception {
		TestSupport.startServer();
		storePin(app, "1234");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_pwd_retrv_ic).performClick();
		popup(app).findViewById(R.id.tv_popwindow_find_pwd).performClick();
		Dialog send = ShadowDialog.getLatestDialog();
		((EditText) send.findViewById(R.id.et_layout_pwd_retreiv_mail)).setText("lost@example.com");
		send.findViewById(R.id.tv_layout_pwd_retreive_send).performClick();
		for (int i = 0; i < 100 && TextUtils.isEmpty(GlobPre.getIns(app).getAuthCode()); i++) {
			Thread.sleep(20);
		}
		File box = new File(System.getProperty("stubs.out", "target/stubs-out"), "mail/lost@example.com");
		String code = new String(Files.readAllBytes(box.toPath()), "UTF-8").trim();
		assertEquals(code, GlobPre.getIns(app).getAuthCode());

		((EditText) send.findViewById(R.id.et_pwd_retreive_code)).setText(code);
		send.findViewById(R.id.tv_pwd_retreive_code_sure).performClick();
		assertTrue(CommandManager.getInstance().getPwdCommand() instanceof PwdCmdImplFromRetreive);
		assertTrue(splash.isFinishing());
		Activity picker = Robolectric.buildActivity(PickNumberActivity.class, assertStarted(PickNumberActivity.class)).setup().get();
		View pad = picker.findViewById(R.id.pin_view);
		pin(pad, "5678");
		TestSupport.idle(700);
		pin(pad, "5678");
		TestSupport.idle(400);
		assertEquals(MD5_5678, GlobPre.getIns(app).getPinPwd());

		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("lost@example.com", ((TextView) offer.findViewById(R.id.et_encrypt_mail)).getText().toString());
		offer.findViewById(R.id.tv_encrypt_mail_sure).performClick();
		assertEquals("lost@example.com", GlobPre.getIns(app).getEncryptedEmail());
		assertTrue(picker.isFinishing());
	}

	// ---- shared with PasswordRulesTest ----

	/** Launcher start without a password, on to the guide once its opening animations are over. */
	static PassWordGuideActivity startGuide(Application app) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		TestSupport.idle(1200);
		Intent next = shadowOf(app).getNextStartedActivity();
		PassWordGuideActivity guide = Robolectric.buildActivity(PassWordGuideActivity.class, next).setup().get();
		TestSupport.idle(4000);
		return guide;
	}

	static void storePin(Application app, String pin) {
		PasswordManager.getInstance(app).setPinPwd(pin);
		GlobPre.getIns(app).setUnlockType(1);
	}

	static void storePattern(Application app) {
		PasswordManager.getInstance(app).setNinePwd("01258");
		GlobPre.getIns(app).setUnlockType(2);
	}

	/** The host's part: a Google account with its authenticator, as on a phone signed in to Google. */
	static void addGoogleAccount(Application app) throws Exception {
		AccountManager am = AccountManager.get(app);
		shadowOf(am).addAccount(new Account("me@gmail.com", "com.google"));
		shadowOf(am).addAuthenticator("com.google");
	}

	/** A drag through the given dots (0-8, row by row) of a pattern pad. */
	static void draw(View pad, int... cells) {
		float size = (pad.getWidth() - pad.getPaddingLeft() - pad.getPaddingRight()) / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			x = pad.getPaddingLeft() + (cells[i] % 3 + 0.5f) * size;
			y = pad.getPaddingTop() + (cells[i] / 3 + 0.5f) * size;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void pin(View pad, String digits) {
		int[] keys = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
				R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };
		for (char c : digits.toCharArray()) {
			pad.findViewById(keys[c - '0']).performClick();
		}
	}

	static View popup(Application app) {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	static boolean helpShowing(Application app) {
		return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
	}

	static Intent assertStarted(Class<?> cls) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View clickable(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}
}
