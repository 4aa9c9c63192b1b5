/*
 * Changes each settings row from the drawer's Settings screen and checks the effect where the app
 * reads it: GlobPre values, the lock alarm, the widget broadcast, the drawer header, the pattern
 * lock at the next start, the lock service's delay and device admin. openSettings must run first:
 * it creates PrivacyService, starts MainActivity on its home page and opens Settings, which sets
 * main. row() looks a row up by its title string among the list's laid-out children and returns
 * null when none matches, so tests use it to assert that a row is hidden; the class runs on a
 * 1000dp-tall screen. tap and tapInPopup click and then let frames and queued work settle.
 */
package com.zenlanor.privacysecurity.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.applock.R;
import com.mm.applock.cmview.SettingItemView;
import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.MainJobsTest;
import com.zenlanor.privacysecurity.PickNumberActivity;
import com.zenlanor.privacysecurity.PickPatternActivity;
import com.zenlanor.privacysecurity.SplashActivity;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.service.DeviceReceiver;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** Each settings row, changed from the drawer's Settings screen and then seen where the app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainSettingsTest {

	private Application app;
	/**
	 * Set by openSettings; row, tap and tapInPopup all read it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		TestSupport.install(app, "com.ex.maps", "Maps", Intent.CATEGORY_LAUNCHER);
		TestSupport.install(app, "com.ex.home", "Home", Intent.CATEGORY_HOME);
	}

	private void openSettings() {
		// The service is created before MainActivity starts.
		Robolectric.buildService(PrivacyService.class).create();
		main = MainJobsTest.start(app, 0);
		MainJobsTest.click(main, R.id.cm_menu_item_basicsetting);
	}

	private SettingItemView row(int title) {
		ViewGroup list = (ViewGroup) main.findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.tv_setting_item_title);
			if (text != null && text.getText().toString().equals(app.getString(title))) {
				return (SettingItemView) row;
			}
		}
		// Null when no laid-out row has that title, because it is hidden or not on screen.
		return null;
	}

	private void tap(int title) {
		// The row must exist; a null from row() fails the test here.
		row(title).performClick();
		MainJobsTest.settle(main);
	}

	private void tapInPopup(int id) {
		// The option views live in the most recent popup window, not in the activity.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		MainJobsTest.settle(main);
	}

	/** Puts a package on top and lets the lock service poll once, as its alarm does. */
	private boolean lockShownOver(String pkg) {
		TestSupport.front(app, pkg);
		// One onStart is one poll; bShow then reports whether the lock screen would cover the
		// package on top.
		MonitorImpl.getIns().onStart();
		return MonitorImpl.getIns().bShow();
	}

	@Test
	public void lockToggleReachesWidgetLockServiceAndDrawerHeader() {
		openSettings();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// While the lock is on, an alarm is scheduled.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(row(R.string.open_locks).isToggleOn());

		tap(R.string.open_locks);
		assertFalse(row(R.string.open_locks).isToggleOn());
		assertFalse(GlobPre.getIns(app).bApplockOpen());
		// Turning the lock off first sends a widget-update broadcast, then cancels the alarm and
		// changes the drawer header text.
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		MainJobsTest.key(main, KeyEvent.KEYCODE_MENU);
		assertEquals(app.getString(R.string.menu_text_str_disable),
				((TextView) main.findViewById(R.id.menu_text)).getText().toString());
	}

	@Test
	public void emailRowValidatesAndSavesTheAddress() {
		openSettings();
		tap(R.string.encrypted_email);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView address = (TextView) dialog.findViewById(R.id.et_encrypt_mail);
		// An address with no dot in the domain is rejected: the error shows, the dialog stays open
		// and nothing is saved.
		address.setText("me@example");
		dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_layout_pwd_retreiv_email_error).getVisibility());
		assertTrue(dialog.isShowing());
		assertEquals("", GlobPre.getIns(app).getEncryptedEmail());

		address.setText("me@example.com");
		// Editing the text hides the error again before the next confirm.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ll_layout_pwd_retreiv_email_error).getVisibility());
		dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("me@example.com", GlobPre.getIns(app).getEncryptedEmail());
		assertEquals(app.getString(R.string.email_save_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void patternTypeAndItsRowsReachThePatternLock() {
		// With a Google account there is no e-mail row, and no e-mail guide after the new pattern.
		TestSupport.googleAccount(app);
		openSettings();
		// With a Google account, the e-mail row is absent.
		assertNull(row(R.string.encrypted_email));
		assertEquals(app.getString(R.string.setting_unlock_patten_pin), row(R.string.unlock_pattern).getContentText());

		tap(R.string.unlock_pattern);
		// The puzzle option leads to PickPatternActivity, started for a result.
		tapInPopup(R.id.tv_lock_patten_popwindow_puzzle);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PickPatternActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(PickPatternActivity.class, pick).setup().get();
		MainJobsTest.settle(picker);
		View pad = picker.findViewById(R.id.pattern_view);
		// The pattern is drawn twice, to set it and then to confirm it; drawPattern gives a
		// non-zero result here with the trace shown and 0 later, once the trace is hidden.
		assertTrue(TestSupport.drawPattern(pad, 0, 1, 2, 5) > 0);
		TestSupport.drawPattern(pad, 0, 1, 2, 5);
		TestSupport.idle(400);
		assertTrue(picker.isFinishing());
		// Unlock type 2 is the pattern, as the row's content text confirms below.
		assertEquals(2, GlobPre.getIns(app).getUnlockType());

		// Even a cancelled result refreshes the rows, so the new type and its pattern rows show.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		MainJobsTest.settle(main);
		assertEquals(app.getString(R.string.setting_unlock_patten_pattern), row(R.string.unlock_pattern).getContentText());
		// The defaults are a visible trace and no vibration; the two taps below reverse both.
		assertTrue(row(R.string.pattern_puzzle_isvisible).isToggleOn());
		assertFalse(row(R.string.sliding_vibration).isToggleOn());
		tap(R.string.pattern_puzzle_isvisible);
		tap(R.string.sliding_vibration);

		// The next start asks for the pattern: drawn without a trace, with a vibration per dot.
		shadowOf(app).clearNextStartedActivities();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		MainJobsTest.settle(splash);
		View lock = splash.findViewById(R.id.lockPattern);
		// With the trace turned off, drawing yields 0, and each dot gives VIRTUAL_KEY haptic
		// feedback.
		assertEquals(0, TestSupport.drawPattern(lock, 0, 1, 2, 5));
		assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(lock).lastHapticFeedbackPerformed());
		TestSupport.idle(200);
		// The correct pattern lets the start go on to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pinTypeThroughPickNumberCollapsesThePatternRows() {
		GlobPre.getIns(app).setUnlockType(2);
		GlobPre.getIns(app).setEncryptedEmail("me@example.com");
		openSettings();
		// Pattern rows exist only while the type is pattern; switching to PIN must remove them.
		assertNotNull(row(R.string.pattern_puzzle_isvisible));

		tap(R.string.unlock_pattern);
		tapInPopup(R.id.tv_lock_patten_popwindow_digital);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PickNumberActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(PickNumberActivity.class, pick).setup().get();
		// The PIN is entered twice, to set and to confirm it, with 700 ms in between for the
		// screen to move to the confirm step.
		TestSupport.pin(picker.findViewById(R.id.pin_view), "1234");
		TestSupport.idle(700);
		TestSupport.pin(picker.findViewById(R.id.pin_view), "1234");
		TestSupport.idle(400);
		// Type 1 is PIN, and PasswordManager now accepts 1234.
		assertEquals(1, GlobPre.getIns(app).getUnlockType());
		assertTrue(PasswordManager.getInstance(app).checkPinPwd("1234"));

		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		MainJobsTest.settle(main);
		assertEquals(app.getString(R.string.setting_unlock_patten_pin), row(R.string.unlock_pattern).getContentText());
		assertNull(row(R.string.pattern_puzzle_isvisible));
	}

	@Test
	public void delayRowsReachTheLockService() throws Exception {
		PasswordManager.getInstance(app).setPinPwd("1234");
		openSettings();
		// Maps is locked so the lock service has something to cover.
		MonitorImpl.getIns().addLock("com.ex.maps");
		// The time-limit row only appears once the delay lock is on.
		assertNull(row(R.string.setting_delay_time_limit));

		tap(R.string.delay_lock);
		assertTrue(GlobPre.getIns(app).isAllowShortExitOpen());
		// The default delay is 5 seconds.
		assertEquals(app.getString(R.string.setting_delay_time_seconds, "5"),
				row(R.string.setting_delay_time_limit).getContentText());
		tap(R.string.setting_delay_time_limit);
		tapInPopup(R.id.setting_dialog_30sec);
		assertEquals(app.getString(R.string.setting_delay_time_seconds, "30"),
				row(R.string.setting_delay_time_limit).getContentText());

		// Unlocked, left for the home screen, back after 10 s: within 30 s no lock.
		assertTrue(lockShownOver("com.ex.maps"));
		// Unlocking and removing the lock screen, then polling twice with Home on top, stands for
		// leaving Maps for the home screen.
		MonitorImpl.getIns().unlock("com.ex.maps");
		MonitorImpl.getIns().remove();
		lockShownOver("com.ex.home");
		lockShownOver("com.ex.home");
		TestSupport.idle(10000);
		// Ten seconds is within the 30-second delay, so coming back to Maps shows no lock.
		assertFalse(lockShownOver("com.ex.maps"));
	}

	@Test
	public void uninstallProtectionTurnsDeviceAdminOnAndOff() throws Exception {
		ComponentName admin = new ComponentName(app, DeviceReceiver.class);
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
		// The manifest must protect DeviceReceiver with BIND_DEVICE_ADMIN and point it at
		// device-admin meta-data, or the system will not accept it as an admin.
		assertEquals("android.permission.BIND_DEVICE_ADMIN", receiver.permission);
		assertTrue(receiver.metaData.containsKey(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));
		openSettings();
		tap(R.string.prevent_the_uninstall);
		// With nothing resolving ACTION_ADD_DEVICE_ADMIN, the tap only shows a "not supported"
		// toast.
		assertEquals(app.getString(R.string.not_support_admin), ShadowToast.getTextOfLatestToast());

		Intent add = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		ResolveInfo screen = new ResolveInfo();
		screen.activityInfo = new ActivityInfo();
		screen.activityInfo.packageName = "com.android.settings";
		screen.activityInfo.name = "com.android.settings.DeviceAdminAdd";
		// A settings screen now answers the intent, so the next tap starts it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(add, screen);
		tap(R.string.prevent_the_uninstall);
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
		// The request names DeviceReceiver as the admin component.
		assertEquals(admin, asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin is made active before the OK result arrives, so the row reads the active state
		// and turns on.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
		assertTrue(row(R.string.prevent_the_uninstall).isToggleOn());

		tap(R.string.prevent_the_uninstall);
		// Tapping again removes the admin and turns the row off.
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(row(R.string.prevent_the_uninstall).isToggleOn());
	}
}
