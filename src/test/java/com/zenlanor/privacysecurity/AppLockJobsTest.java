/*
 * Robolectric tests that build ShortcutActivity and CacheActivity directly, after
 * TestSupport.reset clears the shared state. The shortcut test checks that the create request
 * leaves app lock on, that each tap toggles it, and which broadcast the last tap sends. The
 * manage-space tests set a reported data size, read the label, and press the confirm dialog's
 * buttons, checking through the ActivityManager shadow whether user data was cleared.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.text.format.Formatter;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** The launcher shortcut and the manage-space screen, as the launcher and the system's Settings start them. */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void shortcutTogglesAppLockAndTheCreateRequestDoesNot() {
		// The create request only returns the shortcut; app lock stays on.
		Activity create = Robolectric.buildActivity(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertTrue(GlobPre.getIns(app).bApplockOpen());
		// The shortcut is returned as the activity result, carrying its name and the intent a tap
		// will send.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		Intent result = shadowOf(create).getResultIntent();
		assertEquals(app.getString(R.string.app_name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent tap = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		// Each launch with the tap intent flips app lock: off, then on again.
		Robolectric.buildActivity(ShortcutActivity.class, tap).setup();
		assertFalse(GlobPre.getIns(app).bApplockOpen());
		Robolectric.buildActivity(ShortcutActivity.class, tap).setup();
		assertTrue(GlobPre.getIns(app).bApplockOpen());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast after the second tap is the one checked for shortcut removal.
		Intent uninstall = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
		// the launcher finds the shortcut to remove by its intent
		assertTrue(tap.filterEquals((Intent) uninstall.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
	}

	@Test
	public void manageSpaceShowsTheDataSizeAndClearsAfterConfirm() throws Exception {
		// the host's size of this app's data
		app.getPackageManager().getPackageSizeInfo(app.getPackageName(), new IPackageStatsObserver.Stub() {
			public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
				// 3 << 20 is 3 MiB, 3,145,728 bytes.
				stats.dataSize = 3 << 20;
			}
		});
		// The looper runs so the size callback is delivered before the screen opens.
		TestSupport.idle(10);
		CacheActivity screen = Robolectric.buildActivity(CacheActivity.class).setup().get();
		TestSupport.idle(10);
		// The label must match formatFileSize for the same byte count, so the test does not depend
		// on the locale's formatting.
		assertEquals(Formatter.formatFileSize(app, 3 << 20), ((TextView) screen.findViewById(R.id.data_item_stub)).getText().toString());
		// The confirm dialog is already showing when the screen opens.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.btn_my_alert_positive).performClick();
		TestSupport.idle(10);
		// The positive button clears the app's user data, which the shadow records.
		assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
	}

	@Test
	public void manageSpaceCancelLeaves() {
		CacheActivity screen = Robolectric.buildActivity(CacheActivity.class).setup().get();
		TestSupport.idle(10);
		// The negative button closes the screen and leaves the data uncleared.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_alert_negative).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
	}
}
