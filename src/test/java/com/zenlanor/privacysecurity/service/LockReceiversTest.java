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
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.applock.R;
import com.mm.applock.cmview.SettingItemView;
import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.WidgetPwdActivity;
import com.zenlanor.privacysecurity.appmonitor.AppInfo;
import com.zenlanor.privacysecurity.appmonitor.IAppMonitor;
import com.zenlanor.privacysecurity.appmonitor.UIAppMonitor;
import com.zenlanor.privacysecurity.monitor.LockJobsTest;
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
		assertEquals(PrivacyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** The host registers manifest receivers without their data scheme: the receiver gets the package broadcast as the system hands it over. */
	private void deliver(String action, String pkg) {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
			receiver.onReceive(app, intent);
		}
		TestSupport.idle(10);
	}

	@Test
	public void packageEventsReachTheScreensAndClearAnUninstalledTheme() {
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
		GlobPre.getIns(app).setCurrentThemePkgName("com.example.theme");
		deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
		deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.theme");
		assertEquals(Arrays.asList("+com.example.chat", "-com.example.theme"), events);
		assertEquals("", GlobPre.getIns(app).getCurrentThemePkgName());
		assertTrue(GlobPre.getIns(app).bAppsChange());
		// an update of that theme (removed, then replaced) puts it back and restarts the process
		deliver(Intent.ACTION_PACKAGE_REPLACED, "com.example.theme");
		assertEquals("com.example.theme", GlobPre.getIns(app).getCurrentThemePkgName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** The host ignores updateAppWidget(ComponentName, …), so the system's update broadcast redraws the widget. */
	private String widgetText(int id) {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		TestSupport.idle(10);
		ViewGroup frame = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_anim);
		return ((TextView) ((ViewGroup) frame.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	@Test
	public void widgetTurnsAppLockOffWithThePinAndOnWithATap() {
		PasswordManager.getInstance(app).setPinPwd("1234");
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_toggle);
		assertEquals(app.getString(R.string.toast_app_is_running), widgetText(id));
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_anim).performClick();
		TestSupport.idle(10);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetPwdActivity.class.getName(), ask.getComponent().getClassName());
		Activity pwd = Robolectric.buildActivity(WidgetPwdActivity.class, ask).setup().get();
		LockJobsTest.typePin(pwd.findViewById(R.id.pin_view), "1234");
		assertTrue(pwd.isFinishing());
		assertFalse(GlobPre.getIns(app).bApplockOpen());
		assertEquals(app.getString(R.string.toast_app_is_stopped), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.toast_app_is_stopped), widgetText(id));
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_anim).performClick();
		TestSupport.idle(10);
		assertTrue(GlobPre.getIns(app).bApplockOpen());
		assertEquals(app.getString(R.string.toast_app_is_running), ShadowToast.getTextOfLatestToast());
	}

	private SettingItemView settingItem(View root, String title) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (!(v instanceof SettingItemView)) {
			v = (View) v.getParent();
		}
		return (SettingItemView) v;
	}

	@Test
	public void settingsActivateAndDeactivateTheDeviceAdmin() throws Exception {
		TestSupport.bindServices(app, PrivacyService.class);
		ComponentName admin = new ComponentName(app, DeviceReceiver.class);
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
		assertEquals("android.permission.BIND_DEVICE_ADMIN", receiver.permission);
		assertTrue(receiver.metaData.containsKey(android.app.admin.DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));
		// the system screen that asks the user to activate an admin
		ResolveInfo addAdmin = new ResolveInfo();
		addAdmin.activityInfo = new ActivityInfo();
		addAdmin.activityInfo.packageName = "com.android.settings";
		addAdmin.activityInfo.name = "com.android.settings.DeviceAdminAdd";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN), addAdmin);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.cm_menu_item_basicsetting).performClick();
		TestSupport.idle(1000);
		SettingItemView protect = settingItem(main.getWindow().getDecorView(), app.getString(R.string.prevent_the_uninstall));
		protect.performClick();
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		TestSupport.idle(1000);
		assertTrue(protect.isToggleOn());
		protect.performClick();
		TestSupport.idle(1000);
		assertFalse(dpm.isAdminActive(admin));
		assertFalse(protect.isToggleOn());
	}
}
