/*
 * Sends system broadcasts to the app's receivers under Robolectric and checks what they cause:
 * boot starts PrivacyService, package added or removed events reach the install listeners and
 * clear the current theme when the theme is removed, and the widget's toggle turns app lock off
 * only after the PIN and on again with a tap. widgetText() forces a widget redraw through the
 * update broadcast before reading the label, because without it the shown view would stay stale.
 * Each test begins from TestSupport.reset().
 */
package com.zenlanor.privacysecurity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.WidgetPwdActivity;
import com.zenlanor.privacysecurity.appmonitor.AppInfo;
import com.zenlanor.privacysecurity.appmonitor.IAppMonitor;
import com.zenlanor.privacysecurity.appmonitor.UIAppMonitor;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** The receivers as the system delivers broadcasts to them. */
@RunWith(RobolectricTestRunner.class)
public class LockReceiversTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void bootStartsTheLockService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle(10);
		// The start must be the receiver's own doing, as nothing else in this test starts a
		// service.
		assertEquals(PrivacyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void packageEventsReachTheScreensAndClearAnUninstalledTheme() {
		// The service is bound first so the package events also reach what it registers.
		TestSupport.bindServices(app, PrivacyService.class);
		final List<String> events = new ArrayList<String>();
		UIAppMonitor.getIns(app).addListener(new IAppMonitor.IAppInstallListener() {
			public void onInstall(AppInfo info) {
				events.add("+" + info.getPkgName());
			}

			public void onUninstall(AppInfo info) {
				events.add("-" + info.getPkgName());
			}
		});
		TestSupport.idle(10);
		// The theme is set before its package goes away, so the removal event has a theme to
		// clear.
		GlobPre.getIns(app).setCurrentThemePkgName("com.example.theme");
		TestSupport.packageBroadcast(app, Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
		TestSupport.packageBroadcast(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.theme");
		// The listener gets both events in order, and "+"/"-" mark install and uninstall.
		assertEquals(Arrays.asList("+com.example.chat", "-com.example.theme"), events);
		// The removed theme is cleared to an empty name, and the apps-changed flag is set.
		assertEquals("", GlobPre.getIns(app).getCurrentThemePkgName());
		assertTrue(GlobPre.getIns(app).bAppsChange());
		// an update of that theme (removed, then replaced) puts it back and restarts the process
		TestSupport.packageBroadcast(app, Intent.ACTION_PACKAGE_REPLACED, "com.example.theme");
		assertEquals("com.example.theme", GlobPre.getIns(app).getCurrentThemePkgName());
		// The replace event kills the own process so the restored theme is loaded fresh.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** The host ignores updateAppWidget(ComponentName, …), so the system's update broadcast redraws the widget. */
	private String widgetText(int id) {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		TestSupport.idle(10);
		// The label sits at the second child of the first child inside widget_anim, so a layout
		// change there breaks this lookup.
		ViewGroup frame = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_anim);
		return ((TextView) ((ViewGroup) frame.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	@Test
	public void widgetTurnsAppLockOffWithThePinAndOnWithATap() {
		PasswordManager.getInstance(app).setPinPwd("1234");
		// Creating the widget draws it with the app's toggle layout, and it starts in the running
		// state.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_toggle);
		assertEquals(app.getString(R.string.toast_app_is_running), widgetText(id));
		// With app lock on, a tap opens the password screen instead of toggling at once.
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_anim).performClick();
		TestSupport.idle(10);
		// assertStarted checks that the tap started the password screen, and its intent builds the
		// activity.
		Activity pwd = Robolectric.buildActivity(WidgetPwdActivity.class, TestSupport.assertStarted(WidgetPwdActivity.class)).setup().get();
		TestSupport.pin(pwd.findViewById(R.id.pin_view), "1234");
		TestSupport.idle(1000);
		// A right PIN closes the screen, turns the lock off, shows a toast and redraws the widget
		// as stopped.
		assertTrue(pwd.isFinishing());
		assertFalse(GlobPre.getIns(app).bApplockOpen());
		assertEquals(app.getString(R.string.toast_app_is_stopped), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.toast_app_is_stopped), widgetText(id));
		// With the lock off, a tap turns it on directly, with no password screen.
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_anim).performClick();
		TestSupport.idle(10);
		assertTrue(GlobPre.getIns(app).bApplockOpen());
		assertEquals(app.getString(R.string.toast_app_is_running), ShadowToast.getTextOfLatestToast());
	}
}
