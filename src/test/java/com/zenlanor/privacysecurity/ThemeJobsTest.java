/*
 * Robolectric tests of the theme screens from end to end: the featured tab filled from the local
 * server, previewing and applying themes, the local tab's apply and delete flow, package
 * broadcasts, and a custom theme made from a picture. Each test resets the singletons, binds
 * PrivacyService and starts the server, then opens Themes from MainActivity's drawer and waits for
 * the online list. Activities that the app starts are built by hand from their recorded intents.
 * Results and returns to the main screen are replayed through shadows and controllers, in the
 * order the system would deliver them.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.Fragment.ThemeFragment;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.server.ClassicalThemeServerImpl;
import com.zenlanor.privacysecurity.utils.GlobPre;

@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {
	/**
	 * Package of the theme that several tests install; ThemeRulesTest reuses it.
	 */
	static final String FOREST = "com.example.applocktheme.forest";
	private PrivacySecurityApplication app;
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = (PrivacySecurityApplication) RuntimeEnvironment.getApplication();
		TestSupport.bindServices(app, PrivacyService.class);
		TestSupport.startServer();
	}

	/** A theme package as the system shows it: an activity with the theme action. */
	static void installTheme(Application app, String pkg) {
		// install adds an activity for the package. The same activity also gets a filter for the
		// theme action, so queries for that action find it.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(TestSupport.install(app, pkg, pkg, Intent.CATEGORY_DEFAULT),
				new IntentFilter("android.privacysecurity.action.theme_flag"));
	}

	/** MainActivity's drawer → Themes, until the featured list is in. */
	private ThemeFragment openThemes() throws Exception {
		mainController = TestSupport.openFromDrawer(R.id.cm_menu_item_theme);
		main = mainController.get();
		// The online list arrives asynchronously, so the test polls until the application holds
		// it.
		TestSupport.waitFor(() -> app.getOnlineThemes() != null);
		// The Themes screen is the fragment that the drawer click placed in content_frame.
		return (ThemeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static GridView grid(ThemeFragment themes, String tab) {
		// tab is the child fragment's key: "online" for the featured tab and "native" for the
		// local tab in these tests.
		return (GridView) themes.getChildFragment(tab).getView().findViewById(R.id.gv_theme_list);
	}

	private static int indexOf(GridView grid, String pkg) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object t = grid.getAdapter().getItem(i);
			// Only ClassicalThemeDecorator items carry a package name. Other items never match,
			// and -1 means that no item matched.
			if (t instanceof ClassicalThemeDecorator && pkg.equals(((ClassicalThemeDecorator) t).getPackageName())) {
				return i;
			}
		}
		return -1;
	}

	private static <T extends Activity> T startNext(Class<T> cls) {
		// Consumes the next started intent and builds cls from it, so the activity sees the extras
		// the app put there.
		return Robolectric.buildActivity(cls, TestSupport.assertStarted(cls)).setup().get();
	}

	@Test
	public void featuredTabShowsServerThemesAndSavesInstalledOnes() throws Exception {
		installTheme(app, FOREST);
		GridView featured = grid(openThemes(), "online");
		// The featured tab shows the four themes from the local server's list.
		assertEquals(4, featured.getAdapter().getCount());
		// Once the list is in, the installed theme from it has been saved, while the theme that is
		// not installed has not.
		assertNotNull(ClassicalThemeServerImpl.getIns(app).getClassicalTheme(FOREST));
		assertNull(ClassicalThemeServerImpl.getIns(app).getClassicalTheme("com.example.applocktheme.ocean"));
		// The thumbnails come from the local server.
		TestSupport.waitFor(() -> featured.getChildCount() > 0
				&& ((ImageView) featured.getChildAt(0).findViewById(R.id.iv_theme_bg)).getDrawable() != null);
	}

	@Test
	public void previewThenApplyInstalledOrGetTheOther() throws Exception {
		installTheme(app, FOREST);
		ThemeFragment themes = openThemes();
		GridView featured = grid(themes, "online");
		int forest = indexOf(featured, FOREST);
		// Clicks the grid with the position passed as both position and id, as a tap would.
		featured.performItemClick(null, forest, forest);
		// peek leaves the intent queued for startNext. The kept copy is used later to replay the
		// viewer's result to main.
		Intent viewerIntent = shadowOf(app).peekNextStartedActivity();
		OnlineThemeViewerActivity viewer = startNext(OnlineThemeViewerActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.my_viewer);
		assertEquals(4, pager.getAdapter().getCount());
		// The viewer opens on the page that matches the tapped grid position.
		assertEquals(forest, pager.getCurrentItem());
		viewer.findViewById(R.id.btn_appbar_apply).performClick();
		assertEquals(FOREST, GlobPre.getIns(app).getCurrentThemePkgName());
		assertEquals(app.getString(R.string.apply_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(viewer).getResultCode());
		assertTrue(viewer.isFinishing());
		returnToMain();
		// The result is delivered to main by hand, pairing code 2 with the intent that started the
		// viewer.
		shadowOf(main).receiveResult(viewerIntent, 2, null);
		// 600 ms of looper time lets main's posted refresh of the local tab run before its rows
		// are checked.
		TestSupport.idle(600);
		assertEquals(1, appliedRow(grid(themes, "native")));

		// Another theme, not installed: its page on the web, or the store when there is one.
		ActivityController<OnlineThemeViewerActivity> second = Robolectric.buildActivity(OnlineThemeViewerActivity.class, viewerIntent).setup();
		viewer = second.get();
		// pages is a separate variable because pager is reassigned, and the lambda below needs an
		// effectively final reference.
		ViewPager pages = pager = (ViewPager) viewer.findViewById(R.id.my_viewer);
		// Pages follow the featured grid's order, so a grid index selects the same theme's page.
		pager.setCurrentItem(indexOf(featured, "com.example.applocktheme.ocean"));
		viewer.findViewById(R.id.btn_appbar_apply).performClick();
		// With no store app installed yet, Apply opens the theme's web page with ACTION_VIEW.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.applocktheme.ocean", web.getDataString());
		assertFalse(viewer.isFinishing());
		// Back from the web page: a page not seen yet still gets its picture.
		second.pause().stop().restart().start().resume();
		// After the restart, the pager jumps to its last page without a smooth scroll. The two
		// page views it has attached must both load an image.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		TestSupport.waitFor(() -> ((ImageView) pages.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pages.getChildAt(1)).getDrawable() != null);
		pager.setCurrentItem(indexOf(featured, "com.example.applocktheme.ocean"));
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		// Installing a package whose activity handles VIEW for market: URIs makes the store
		// resolvable. The next Apply then sends a market: URI instead of the web page.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(
				TestSupport.install(app, "com.android.vending", "Play Store", Intent.CATEGORY_LAUNCHER), market);
		viewer.findViewById(R.id.btn_appbar_apply).performClick();
		assertEquals("market://details?id=com.example.applocktheme.ocean", shadowOf(app).getNextStartedActivity().getDataString());
		// Installed from the store while previewing: Apply now applies it.
		installTheme(app, "com.example.applocktheme.ocean");
		// The ADDED broadcast tells the open viewer that the theme is now installed, so Apply
		// applies it and finishes the viewer.
		TestSupport.packageBroadcast(app, Intent.ACTION_PACKAGE_ADDED, "com.example.applocktheme.ocean");
		viewer.findViewById(R.id.btn_appbar_apply).performClick();
		assertEquals("com.example.applocktheme.ocean", GlobPre.getIns(app).getCurrentThemePkgName());
		assertTrue(viewer.isFinishing());
	}

	private static int appliedRow(GridView grid) {
		int applied = -1;
		// Only attached child views are scanned, so rows that are scrolled out are not counted. A
		// second visible iv_apply fails the test, so at most one row may carry the mark.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.iv_apply).getVisibility() == View.VISIBLE) {
				assertEquals("one mark only", -1, applied);
				applied = i;
			}
		}
		return applied;
	}

	/** Back to the main screen from another: the local tab reloads on start. */
	private void returnToMain() {
		// A full pause-to-resume cycle, as when another screen closes over main, triggers the
		// reload that runs on start.
		mainController.pause().stop().restart().start().resume();
		TestSupport.idle(100);
	}

	@Test
	public void localTabAppliesThenDeletesInstalledTheme() throws Exception {
		installTheme(app, FOREST);
		ThemeFragment themes = openThemes();
		// tv_local switches the Themes screen to the local tab.
		main.findViewById(R.id.tv_local).performClick();
		TestSupport.idle(100);
		GridView local = grid(themes, "native");
		// With no theme package installed, the local tab has one row. FOREST adds a second row at
		// position 1, and the mark starts on row 0.
		assertEquals(2, local.getAdapter().getCount());
		assertEquals(0, appliedRow(local));
		local.performItemClick(null, 1, 1);
		ThemeApplyActivity apply = startNext(ThemeApplyActivity.class);
		apply.findViewById(R.id.btn_appbar_apply).performClick();
		assertEquals(FOREST, GlobPre.getIns(app).getCurrentThemePkgName());
		assertTrue(apply.isFinishing());
		returnToMain();
		assertEquals(1, appliedRow(local));

		// Delete: the dialog, then the system's uninstall; its broadcast drops the row and the theme.
		local.performItemClick(null, 1, 1);
		apply = startNext(ThemeApplyActivity.class);
		apply.findViewById(R.id.btn_appbar_delete).performClick();
		// Confirming the dialog starts the system uninstall, which the test then carries out by
		// hand.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_alert_positive).performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + FOREST, delete.getDataString());
		// The test removes the package itself and then sends the REMOVED broadcast. The app reacts
		// by finishing the apply screen, clearing the current theme and dropping the saved theme.
		shadowOf(app.getPackageManager()).deletePackage(FOREST);
		TestSupport.packageBroadcast(app, Intent.ACTION_PACKAGE_REMOVED, FOREST);
		assertTrue(apply.isFinishing());
		assertEquals("", GlobPre.getIns(app).getCurrentThemePkgName());
		assertNull(ClassicalThemeServerImpl.getIns(app).getClassicalTheme(FOREST));
		returnToMain();
		// After the return to main, only the first row is left and the mark has moved back to it.
		assertEquals(1, local.getAdapter().getCount());
		assertEquals(0, appliedRow(local));
	}

	@Test
	public void installedThemePackageIsSavedAndListed() throws Exception {
		ThemeFragment themes = openThemes();
		GridView local = grid(themes, "native");
		assertEquals(1, local.getAdapter().getCount());
		installTheme(app, FOREST);
		// The ADDED broadcast alone saves the theme and adds a row to the local tab that is
		// already open, without reopening the screen.
		TestSupport.packageBroadcast(app, Intent.ACTION_PACKAGE_ADDED, FOREST);
		assertNotNull(ClassicalThemeServerImpl.getIns(app).getClassicalTheme(FOREST));
		assertEquals(2, local.getAdapter().getCount());
	}

	@Test
	public void customThemeFromPictureIsListedAppliedAndShownOnLock() throws Exception {
		// A 40x60 PNG written to external storage is the picture that the picker returns below.
		File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/beach.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ThemeFragment themes = openThemes();
		// The options item opens CustomThemeActivity. peek keeps its intent for the result replay.
		shadowOf(main).clickMenuItem(MainActivity.ITEM_CUSTIOM);
		Intent customIntent = shadowOf(app).peekNextStartedActivity();
		CustomThemeActivity custom = startNext(CustomThemeActivity.class);
		// CustomThemeActivity at once asks for content with GET_CONTENT. The test answers with the
		// picture's file URI.
		Intent pick = shadowOf(custom).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(custom).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(ThemeFragment.RESULT_ADD_CUSTOM_REFRESH, shadowOf(custom).getResultCode());
		assertTrue(custom.isFinishing());
		assertTrue(picture.exists());

		returnToMain();
		// Replaying RESULT_ADD_CUSTOM_REFRESH to main moves its ViewPager to page 1 after a delay,
		// so the page is still 0 at first and 1 after 600 ms.
		shadowOf(main).receiveResult(customIntent, ThemeFragment.RESULT_ADD_CUSTOM_REFRESH, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		TestSupport.idle(600);
		assertEquals(1, pager.getCurrentItem());
		GridView local = grid(themes, "native");
		assertEquals(2, local.getAdapter().getCount());
		local.performItemClick(null, 1, 1);
		ThemeApplyActivity apply = startNext(ThemeApplyActivity.class);
		apply.findViewById(R.id.btn_appbar_apply).performClick();
		String stored = GlobPre.getIns(app).getApplyCustomTheme();
		// The applied custom theme is stored as the path of a file under the app's files
		// directory, and that file exists. The stored value serves as the failure message.
		assertTrue(stored, stored.startsWith(app.getFilesDir().getPath()) && new File(stored).exists());
		returnToMain();
		assertEquals(1, appliedRow(local));

		// With a custom theme applied, the lock window's background is a BitmapDrawable.
		View lock = ChameleonJobsTest.showLockWindow(app);
		assertTrue(lock.findViewById(R.id.parent_layout).getBackground() instanceof BitmapDrawable);
		// The lock pad receives 1234, then 1 s of looper time passes before the theme is changed.
		TestSupport.pin(lock, "1234");
		TestSupport.idle(1000);

		// A theme package applied after it: the list and the lock window leave the picture.
		installTheme(app, FOREST);
		TestSupport.packageBroadcast(app, Intent.ACTION_PACKAGE_ADDED, FOREST);
		// The new theme's row is not fixed relative to the custom row. Row 1 is used when it holds
		// a ClassicalThemeDecorator, otherwise row 2.
		int row = local.getAdapter().getItem(1) instanceof ClassicalThemeDecorator ? 1 : 2;
		local.performItemClick(null, row, row);
		startNext(ThemeApplyActivity.class).findViewById(R.id.btn_appbar_apply).performClick();
		returnToMain();
		assertEquals(row, appliedRow(local));
		// A home package is put in front and the monitor's onStart runs before the lock window is
		// shown again.
		TestSupport.front(app, "com.example.home");
		MonitorImpl.getIns().onStart();
		lock = ChameleonJobsTest.showLockWindow(app);
		assertFalse(lock.findViewById(R.id.parent_layout).getBackground() instanceof BitmapDrawable);
	}
}
