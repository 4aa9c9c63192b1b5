/*
 * Checks the update check's other outcomes against releases NetData serves from a temporary
 * folder: a toast when the app is up to date, when the server answer is not JSON and when there is
 * no network; opening the Play Store and finishing MainActivity when the first release argument is
 * 25 and a Google account exists; a failed download that installs nothing; and channel 1001, which
 * neither checks at start nor reminds. Each test reuses the MainActivity built in setUp and
 * UpgradeJobsTest's tapUpdate and workersDone helpers.
 */
package com.zenlanor.privacysecurity.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.NetData;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.service.PrivacyService;

@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		NetData.use(tmp.getRoot());
		NetData.releases(0, 10, 30);
		app = RuntimeEnvironment.getApplication();
		// One MainActivity serves the whole test, so all three checks in the first test tap the
		// same menu.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		NetData.clear();
	}

	@Test
	public void checkToastsUpToDateServerErrorAndNoNetwork() throws Exception {
		// The newest release now equals the installed 20, so the check finds nothing newer.
		NetData.releases(0, 10, 20);
		assertToastAfterUpdate(R.string.Upgrad_Disable_content);
		// Only the release list is broken here, and the answer becomes a server-error toast.
		NetData.write("upgrade.json", "not json");
		assertToastAfterUpdate(R.string.update_error_server_exception);
		TestSupport.network(app, false);
		assertToastAfterUpdate(R.string.nonet_download_alert);
	}

	private void assertToastAfterUpdate(int text) throws Exception {
		// The checking toast shows first, so the wait needs both a higher count and a text other
		// than the checking one; after one earlier toast, a count of 2 with the checking text
		// still waits.
		int toasts = ShadowToast.shownToastCount();
		UpgradeJobsTest.tapUpdate(main);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts
				&& !main.getString(R.string.Upgrad_checking_dialog_content).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(main.getString(text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withStoreAndGoogleAccountAForcedUpdateOpensTheStoreAndLeaves() throws Exception {
		// The first release argument is 25 instead of 0; with a Google account the update goes to
		// the store.
		NetData.releases(25, 10, 30);
		TestSupport.googleAccount(app);
		Dialog before = ShadowDialog.getLatestDialog();
		UpgradeJobsTest.tapUpdate(main);
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		// The store link carries a referrer parameter.
		assertTrue(store.getDataString().contains("referrer="));
		assertTrue(main.isFinishing());
		// No update dialog opens on this path; the activity only finishes.
		assertTrue(ShadowDialog.getLatestDialog() == before);
	}

	@Test
	public void aFailedDownloadIsToldAndInstallsNothing() throws Exception {
		Dialog dialog = UpgradeJobsTest.checkForUpdate(main);
		// Removing the served apk after the dialog is open makes the download fail after OK.
		new File(tmp.getRoot(), "data/app-30.apk").delete();
		dialog.findViewById(R.id.btn_my_alert_positive).performClick();
		TestSupport.waitFor(() -> main.getString(R.string.update_error_server_exception).equals(ShadowToast.getTextOfLatestToast()));
		// No installer was started, and the upgrading dialog is closed.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void channel1001NeitherChecksAtStartNorReminds() throws Exception {
		Robolectric.buildService(PrivacyService.class).create();
		File cache = new File(app.getFilesDir(), "upgrade_20.json");
		// The cache is written while the channel is still the default one, so the reminder below
		// has data.
		TestSupport.waitFor(() -> cache.isFile());
		// The channel is set in the manifest meta-data after the cache exists, so only the channel
		// can keep MainActivity from reminding.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putInt("CHANNEL_ID", 1001);
		Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		UpgradeJobsTest.workersDone();
		assertTrue(ShadowDialog.getLatestDialog() == before);
		cache.delete();
		Robolectric.buildService(PrivacyService.class).create();
		UpgradeJobsTest.workersDone();
		// With channel 1001 the service's start writes no cache, so no check ran at start.
		assertFalse(cache.exists());
	}
}
