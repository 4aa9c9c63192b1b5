/*
 * Drives MainActivity through its main jobs: drawer navigation, the Back and Menu keys, action-bar
 * items, app search and "Rate us". The static helpers are shared with other tests. start launches
 * MainActivity the way the app does; click, key and select act and then call settle; shown,
 * drawerOpen and appNames read back the result. settle draws the decor view frame by frame,
 * because the drawer moves only when drawn and nothing else draws it in these tests. setUp clears
 * shared state, binds both services and installs four launcher apps whose names the search test
 * filters.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.mm.applock.R;
import com.zenlanor.privacysecurity.Fragment.AppListFragment;
import com.zenlanor.privacysecurity.Fragment.BasicSettingFragment;
import com.zenlanor.privacysecurity.Fragment.DisguiseFragment;
import com.zenlanor.privacysecurity.Fragment.ExploreFragment;
import com.zenlanor.privacysecurity.Fragment.PictureSafeFragment;
import com.zenlanor.privacysecurity.Fragment.ThemeFragment;
import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.service.SecretMasterService;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** Main screen jobs: drawer navigation, per-screen action items, app search and "Rate us". */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		TestSupport.bindServices(app, PrivacyService.class, SecretMasterService.class);
		TestSupport.install(app, "com.ex.maps", "Maps", Intent.CATEGORY_LAUNCHER);
		TestSupport.install(app, "com.ex.mail", "Mail", Intent.CATEGORY_LAUNCHER);
		TestSupport.install(app, "com.ex.gmail", "Gmail", Intent.CATEGORY_LAUNCHER);
		TestSupport.install(app, "com.ex.calc", "Calculator", Intent.CATEGORY_LAUNCHER);
	}

	/** MainActivity as SplashActivity and PassWordGuideActivity start it. */
	public static MainActivity start(Application app, int openPager) {
		// Extra open_pager picks the first screen: 0 is the app list and 1 is the photo vault.
		Intent intent = new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("open_pager", openPager);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle(main);
		return main;
	}

	/** Runs frames for 0.64 s (a drawer's longest slide is 0.6 s): the host draws nothing itself, and the drawer moves only when drawn. */
	public static void settle(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// setup() has already laid out the decor, so it has a size to draw into the bitmap.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 20 frames of 32 ms make 640 ms, longer than the drawer's 0.6 s slide; the last idle runs
		// whatever the final frame posted.
		for (int i = 0; i < 20; i++) {
			TestSupport.idle(32);
			decor.draw(canvas);
		}
		TestSupport.idle(32);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle(activity);
	}

	public static void key(Activity activity, int code) {
		// Both down and up are sent, as a real key press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle(activity);
	}

	/** An action-bar item as ActionBarSherlock hands it to onOptionsItemSelected. */
	static void select(MainActivity main, int id) {
		// The proxy answers getItemId with the id and returns null for every other method;
		// onOptionsItemSelected must read only the id, since any other method with a primitive
		// return would throw when unboxing null.
		main.onOptionsItemSelected((MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
				new Class<?>[] { MenuItem.class }, (p, m, a) -> m.getName().equals("getItemId") ? id : null));
		settle(main);
	}

	static Fragment shown(MainActivity main) {
		// Whatever fragment currently fills content_frame is the screen on show.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static boolean drawerOpen(MainActivity main) {
		return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.draw_menu));
	}

	static List<String> appNames(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_pinnedListView);
		List<String> names = new ArrayList<String>();
		// getCount covers every item, not only those on screen, and only AppBean entries are kept,
		// so section titles are skipped.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof AppBean) {
				names.add(((AppBean) list.getItemAtPosition(i)).appName);
			}
		}
		return names;
	}

	@Test
	public void drawerOpensEachScreenAndBackReturnsHome() {
		// Enables the Explore drawer row so it can be clicked below.
		GlobPre.getIns(app).setShowExploreItem(true);
		MainActivity main = start(app, 0);
		assertTrue(shown(main) instanceof AppListFragment);
		assertEquals(app.getString(R.string.menu_text_str_enable),
				((TextView) main.findViewById(R.id.menu_text)).getText().toString());
		key(main, KeyEvent.KEYCODE_MENU);
		assertTrue(drawerOpen(main));
		// The home item closes an open drawer.
		select(main, android.R.id.home);
		assertFalse(drawerOpen(main));

		int[] rows = { R.id.cm_menu_item_photo_vault, R.id.cm_menu_item_disguise, R.id.cm_menu_item_theme,
				R.id.cm_menu_item_explore, R.id.cm_menu_item_basicsetting, R.id.cm_menu_item_about };
		List<Class<?>> screens = Arrays.<Class<?>> asList(PictureSafeFragment.class, DisguiseFragment.class,
				ThemeFragment.class, ExploreFragment.class, BasicSettingFragment.class, AboutActivity.class);
		// Each drawer row, clicked with the drawer open, must put its matching class in
		// content_frame and close the drawer.
		for (int i = 0; i < rows.length; i++) {
			key(main, KeyEvent.KEYCODE_MENU);
			click(main, rows[i]);
			assertEquals(screens.get(i), shown(main).getClass());
			assertFalse(drawerOpen(main));
		}
		// The screen on top chosen again: the drawer closes and the screen stays.
		Fragment about = shown(main);
		key(main, KeyEvent.KEYCODE_MENU);
		click(main, R.id.cm_menu_item_about);
		// Choosing the screen already on top keeps the same fragment instance.
		assertSame(about, shown(main));
		assertFalse(drawerOpen(main));

		key(main, KeyEvent.KEYCODE_BACK);
		// Back from any drawer screen returns to the app list, and a second Back finishes the
		// activity.
		assertTrue(shown(main) instanceof AppListFragment);
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newBadgesShowUntilTheirScreenIsSeen() {
		MainActivity main = start(app, 0);
		View badge = main.findViewById(R.id.cm_menu_item_photo_vault).findViewById(R.id.ll_menu_new);
		assertEquals(View.VISIBLE, badge.getVisibility());
		key(main, KeyEvent.KEYCODE_MENU);
		click(main, R.id.cm_menu_item_photo_vault);
		// Seeing the vault screen hides its "new" badge.
		assertEquals(View.GONE, badge.getVisibility());
		main.finish();

		main = start(app, 0);
		// The hidden badge stays hidden after a restart.
		assertEquals(View.GONE,
				main.findViewById(R.id.cm_menu_item_photo_vault).findViewById(R.id.ll_menu_new).getVisibility());
	}

	@Test
	public void vaultEditWorksAfterOpenPagerAndRateUs() {
		TestSupport.install(app, "com.android.vending", "Play Store", Intent.CATEGORY_LAUNCHER);
		MainActivity main = start(app, 1);
		assertTrue(shown(main) instanceof PictureSafeFragment);

		key(main, KeyEvent.KEYCODE_MENU);
		click(main, R.id.cm_menu_item_best_evaluation);
		Intent store = shadowOf(app).getNextStartedActivity();
		// "Rate us" opens this app's market page, shows the rating toast and closes the drawer.
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertEquals(app.getString(R.string.rating), ShadowToast.getTextOfLatestToast());
		assertFalse(drawerOpen(main));

		// Edit mode keeps the drawer shut.
		select(main, MainActivity.ITEM_VAULT);
		// Vault edit mode locks the drawer closed.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(main.findViewById(R.id.draw_menu)));
	}

	@Test
	public void searchFiltersAppsAndEveryWayOutRestoresTheList() throws Exception {
		MainActivity main = start(app, 0);
		// The list is loaded on a worker thread.
		TestSupport.waitFor(() -> !appNames(main).isEmpty());
		// All four apps, in alphabetical order, before any search.
		assertEquals(Arrays.asList("Calculator", "Gmail", "Mail", "Maps"), appNames(main));
		// The back arrow, Back, then the drawer, each with text typed.
		for (int way = 0; way < 3; way++) {
			// The search item puts a search view in the action bar's custom view.
			select(main, MainActivity.ITEM_SEARCH);
			ViewGroup search = (ViewGroup) main.getSupportActionBar().getCustomView();
			TextView query = (TextView) search.findViewById(R.id.abs__search_src_text);
			query.setText("mail");
			assertEquals(Arrays.asList("Mail", "Gmail"), appNames(main));
			query.setText("ma");
			// Names that start with the query come first, then names that only contain it: "ma"
			// gives Mail and Maps, then Gmail.
			assertEquals(Arrays.asList("Mail", "Maps", "Gmail"), appNames(main));
			if (way == 0) {
				// The first child of the search view is the back arrow.
				search.getChildAt(0).performClick();
				settle(main);
			} else {
				// Way 1 presses Back and way 2 presses Menu to open the drawer; both must leave
				// search.
				key(main, way == 1 ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
			}
			assertEquals(Arrays.asList("Calculator", "Gmail", "Mail", "Maps"), appNames(main));
			// Back while searching leaves search, not the activity.
			assertFalse(main.isFinishing());
		}
	}
}
