/*
 * Robolectric tests of the theme screens' edge rules. They cover the featured tab with no network
 * and after connectivity returns, a saved theme that the server list no longer contains, and the
 * return to default when a custom theme is replaced or deleted. Set-up matches ThemeJobsTest.
 * ThemeApplyActivity is started directly, with the theme_type extra and an optional serialized
 * theme.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.Fragment.ThemeFragment;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.CustomThemeInfo;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.theme.server.ClassicalThemeServerImpl;
import com.zenlanor.privacysecurity.theme.server.CustomThemeServerImpl;
import com.zenlanor.privacysecurity.utils.GlobPre;

@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {
	private PrivacySecurityApplication app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = (PrivacySecurityApplication) RuntimeEnvironment.getApplication();
		TestSupport.bindServices(app, PrivacyService.class);
		TestSupport.startServer();
	}

	@Test
	public void noNetworkShowsNoNetworkViewUntilTheNetworkIsBack() throws Exception {
		// Both networks are down before the screen opens, so the first load finds no connection.
		TestSupport.network(app, false);
		MainActivity main = TestSupport.openFromDrawer(R.id.cm_menu_item_theme).get();
		ThemeFragment themes = (ThemeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View online = themes.getChildFragment("online").getView();
		GridView featured = (GridView) online.findViewById(R.id.gv_theme_list);
		assertEquals(View.VISIBLE, online.findViewById(R.id.iv_wifi).getVisibility());
		// iv_wifi is shown in place of the grid, which is kept invisible.
		assertEquals(View.INVISIBLE, featured.getVisibility());

		TestSupport.network(app, true);
		// Restoring the networks changes nothing visible by itself. The CONNECTIVITY_ACTION
		// broadcast is what makes the tab load again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The grid gets its adapter only once the list has loaded.
		TestSupport.waitFor(() -> featured.getAdapter() != null);
		assertEquals(View.GONE, online.findViewById(R.id.iv_wifi).getVisibility());
		assertEquals(4, featured.getAdapter().getCount());
	}

	@Test
	public void listDropsInstalledThemeTheServerNoLongerHas() throws Exception {
		// This theme is saved and installed, but the local server's list does not contain its
		// package.
		ClassicalThemeDecorator old = new ClassicalThemeDecorator();
		old.setId("99");
		old.setPackageName("com.example.applocktheme.old");
		old.setPreviewList(new String[] { "http://applock.example/app/img/000000_240x400.png" });
		old.setPreviewListThumb(new String[] { "http://applock.example/app/img/000000_120x200.png" });
		ClassicalThemeServerImpl.getIns(app).saveClassicalTheme(old);
		ThemeJobsTest.installTheme(app, old.getPackageName());
		ThemeJobsTest.installTheme(app, ThemeJobsTest.FOREST);
		TestSupport.openFromDrawer(R.id.cm_menu_item_theme);
		TestSupport.waitFor(() -> app.getOnlineThemes() != null);
		// After the online list loads, the saved record of that theme is gone, although its
		// package is still installed.
		assertNull(ClassicalThemeServerImpl.getIns(app).getClassicalTheme(old.getPackageName()));
		for (ClassicalThemeDecorator t : app.getOnlineThemes()) {
			// Only FOREST, which is both installed and on the list, is marked downloaded. The
			// package name is the failure message.
			assertEquals(t.getPackageName(), ThemeJobsTest.FOREST.equals(t.getPackageName()), t.isDownLoad());
		}
	}

	private CustomThemeInfo saveCustom() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// saveCustomTheme takes a name relative to external storage. The original file no longer
		// exists afterwards.
		CustomThemeServerImpl.getIns(app).saveCustomTheme("beach.png");
		assertFalse(picture.exists());
		// Returns the first listed theme; an empty list fails the test.
		for (Theme t : CustomThemeServerImpl.getIns(app).getLocalThemesArray()) {
			return (CustomThemeInfo) t;
		}
		throw new AssertionError("not listed");
	}

	private ThemeApplyActivity applyScreen(Theme theme, int type) {
		Intent intent = new Intent(app, ThemeApplyActivity.class).putExtra("theme_type", type);
		if (theme != null) {
			// The cast selects the Serializable overload of putExtra.
			intent.putExtra("theme", (java.io.Serializable) theme);
		}
		return Robolectric.buildActivity(ThemeApplyActivity.class, intent).setup().get();
	}

	@Test
	public void defaultOrDeletedCustomThemeTakesTheLockBackToDefault() throws Exception {
		CustomThemeInfo custom = saveCustom();
		// Applying with type 2 stores the theme's first preview path as the applied custom theme.
		applyScreen(custom, 2).findViewById(R.id.btn_appbar_apply).performClick();
		assertEquals(custom.getPreviewList()[0], GlobPre.getIns(app).getApplyCustomTheme());
		// Type 3 with no theme clears the stored custom theme, and the lock window falls back to a
		// plain color background.
		applyScreen(null, 3).findViewById(R.id.btn_appbar_apply).performClick();
		assertEquals("", GlobPre.getIns(app).getApplyCustomTheme());
		View lock = ChameleonJobsTest.showLockWindow(app);
		assertTrue(lock.findViewById(R.id.parent_layout).getBackground() instanceof ColorDrawable);

		applyScreen(custom, 2).findViewById(R.id.btn_appbar_apply).performClick();
		// The custom theme is applied again first, then a second screen for the same theme
		// performs the delete.
		ThemeApplyActivity apply = applyScreen(custom, 2);
		apply.findViewById(R.id.btn_appbar_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_my_alert_positive).performClick();
		assertTrue(apply.isFinishing());
		// Deleting removes the stored picture file, empties the custom list and clears the applied
		// custom theme.
		assertFalse(new File(custom.getPreviewList()[0]).exists());
		assertTrue(CustomThemeServerImpl.getIns(app).getLocalThemesArray().isEmpty());
		assertEquals("", GlobPre.getIns(app).getApplyCustomTheme());
	}
}
