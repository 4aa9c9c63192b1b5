/*
 * Runs the update flow end to end against releases that NetData serves from a temporary folder.
 * tapUpdate opens About and selects the update menu item; checkForUpdate waits for the dialog the
 * check ends in. The first test confirms the newer release, downloads it with progress, hands it
 * to the installer and reuses the kept apk the next time. The second starts the app as on launch,
 * lets PrivacyService cache the check, and checks that MainActivity reminds of the update until
 * the user ticks the opt-out box. workersDone lets the upgrade library's threads end before a test
 * asserts that nothing more appeared.
 */
package com.zenlanor.privacysecurity.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.NetData;
import com.zenlanor.privacysecurity.SplashActivity;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;

@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() throws Exception {
		NetData.use(tmp.getRoot());
		// An older and a newer release than the installed 2.0 (versionCode 20).
		NetData.releases(0, 10, 30);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Clears NetData after each test so the next one starts with no served releases.
		NetData.clear();
	}

	/** MainActivity's drawer → About → the "update" item, built and tapped as the action bar does. */
	static void tapUpdate(MainActivity main) {
		main.findViewById(R.id.cm_menu_item_about).performClick();
		TestSupport.idle(100);
		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Item 7 is found by id and checked by its title, so a renumbered menu fails here and not
		// later.
		assertEquals(main.getString(R.string.update), menu.findItem(7).getTitle());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(7));
	}

	/** The update check up to the dialog it shows. */
	static Dialog checkForUpdate(MainActivity main) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		tapUpdate(main);
		// The checking toast appears at once, before any network answer.
		assertEquals(main.getString(R.string.Upgrad_checking_dialog_content), ShadowToast.getTextOfLatestToast());
		// Waits for any dialog newer than the one shown before, since the check runs off the main
		// thread.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateItemShowsTheNewerVersionAndOkDownloadsKeepsAndInstallsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = checkForUpdate(main);
		assertTrue(dialog instanceof UpgradEnableDialog && dialog.isShowing());
		// Release 30 shows as version "3.0".
		assertEquals(main.getString(R.string.Upgrad_Enable_versionname, "3.0"), text(dialog, R.id.dialog_content_tv1));
		// The size shows as kilobytes with two decimals, as in "29.50kb".
		assertTrue(text(dialog, R.id.dialog_content_tv2).matches("29\\.\\d\\dkb"));
		assertEquals("What is new in 30.", text(dialog, R.id.dialog_content_tv3));

		dialog.findViewById(R.id.btn_my_alert_positive).performClick();
		Dialog upgrading = ShadowDialog.getLatestDialog();
		assertTrue(upgrading instanceof UpgradingDialog);
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		// The installed file must be as long as the apk served for release 30.
		assertEquals(new File(tmp.getRoot(), "data/app-30.apk").length(), apk.length());
		SeekBar bar = (SeekBar) upgrading.findViewById(R.id.dialog_content_seekbar);
		assertEquals(apk.length(), bar.getMax());
		// The progress bar's maximum and position both equal the file length, so progress ended at
		// the full size.
		assertEquals(apk.length(), bar.getProgress());
		TestSupport.waitFor(() -> !upgrading.isShowing());

		// The next time the kept apk is installed at once, with no download.
		checkForUpdate(main).findViewById(R.id.btn_my_alert_positive).performClick();
		// The second OK installs the same file uri, and no upgrading dialog opens, so nothing was
		// downloaded.
		assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradingDialog);
	}

	@Test
	public void startRemindsOfTheCachedUpdateUntilTheUserOptsOut() throws Exception {
		// The start: SplashActivity starts PrivacyService, whose onCreate checks in the background.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The service is built from the intent the splash screen started, as the system would do.
		Robolectric.buildService(PrivacyService.class, shadowOf(app).getNextStartedService()).create();
		// The cached check is named after the installed versionCode 20.
		TestSupport.waitFor(() -> new File(app.getFilesDir(), "upgrade_20.json").isFile());

		Dialog first = remind();
		// The first reminder hides the opt-out row; the later test shows it visible on the second
		// reminder.
		assertEquals(View.GONE, first.findViewById(R.id.dialog_content_lllayout).getVisibility());
		first.findViewById(R.id.btn_my_alert_negative).performClick();

		Dialog second = remind();
		assertEquals(View.VISIBLE, second.findViewById(R.id.dialog_content_lllayout).getVisibility());
		((CheckBox) second.findViewById(R.id.dialog_content_cb)).setChecked(true);
		second.findViewById(R.id.btn_my_alert_negative).performClick();
		// After the box is ticked, no reminder is due from installed 20 to release 30.
		assertFalse(GlobPre.getIns(app).isAlert(20, 30));

		Robolectric.buildActivity(MainActivity.class).setup();
		workersDone();
		// No dialog newer than the second one appeared, even after the library's threads finished.
		assertTrue(ShadowDialog.getLatestDialog() == second);
	}

	private static Dialog remind() throws Exception {
		// Each reminder needs a newer dialog, so an earlier one shown again would not count.
		Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradEnableDialog);
		return ShadowDialog.getLatestDialog();
	}

	/** Lets the upgrade library's worker threads (its checks and cache loads) end, then runs what they handed to the main looper. */
	static void workersDone() throws InterruptedException {
		// Matches threads by their class's package, so only Thread subclasses from the library are
		// waited for, each up to 60 s.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.zenlanor.client.")) {
				t.join(60000);
			}
		}
		// The idle runs what those threads posted to the main looper before the caller asserts.
		TestSupport.idle(100);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
