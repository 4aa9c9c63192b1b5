/*
 * Runs MainActivity's home list against five fake packages and checks which rows it shows, what a
 * lock toggle writes to AppLockDao, and when the rating and share cards appear above the list.
 * setUp clears shared state, installs the apps and binds PrivacyService before any test runs. Each
 * test then presets AppLockDao or GlobPre and calls start(), which can be called again to rebuild
 * the activity and reread that state. rows() and toggle() work only on the rows currently laid out
 * in the list that start() stored. A five-star tip count of -2 keeps both cards away, so tests
 * that only read rows set it first.
 */
package com.zenlanor.privacysecurity.Fragment;

import static org.junit.Assert.assertEquals;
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

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.db.AppLockDao;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;

/** MainActivity's home: the app list with its lock toggles and the cards above it. */
@RunWith(RobolectricTestRunner.class)
public class AppListJobsTest {
	/**
	 * One day in milliseconds (86,400,000), used to move the five-star tip time back by whole
	 * days.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Application app;
	/**
	 * Replaced on every start() with the newest activity's list; rows(), toggle() and card()
	 * always read the latest one.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		TestSupport.install(app, "com.whatsapp", "WhatsApp", Intent.CATEGORY_LAUNCHER);
		TestSupport.install(app, "com.example.notes", "notes", Intent.CATEGORY_LAUNCHER);
		TestSupport.install(app, "com.example.chat", "Chat", Intent.CATEGORY_LAUNCHER);
		// Home is a home-screen app and Theme also answers the theme flag; neither appears in the
		// expected rows, so only the plain launcher apps get listed.
		TestSupport.install(app, "com.example.home", "Home", Intent.CATEGORY_HOME);
		// a lock-screen theme: a launcher activity that also answers the theme flag
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(
				TestSupport.install(app, "com.example.theme", "Theme", Intent.CATEGORY_LAUNCHER),
				new IntentFilter("android.privacysecurity.action.theme_flag"));
		TestSupport.bindServices(app, PrivacyService.class);
	}

	/** Starts MainActivity and waits for the app list, which loads on a worker thread. */
	private void start() throws InterruptedException {
		// The chained assignment fills the field and also gives the lambda below an effectively
		// final local copy.
		ListView shown = list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lv_pinnedListView);
		TestSupport.waitFor(() -> shown.getAdapter() != null);
		// Runs queued main-thread work for 500 ms after the adapter is set, so the rows are laid
		// out before they are read.
		TestSupport.idle(500);
	}

	/** The texts of the list's rows on screen: section titles and app names. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Only laid-out children are visited, so rows scrolled off screen are not seen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// App rows have a name view; section titles are bare TextViews; anything else, such as
			// a card header, is skipped.
			TextView name = (TextView) row.findViewById(R.id.tv_appsshowlist_item_appname);
			if (name != null) {
				rows.add(name.getText().toString());
			} else if (row instanceof TextView) {
				rows.add(((TextView) row).getText().toString());
			}
		}
		return rows;
	}

	/**
	 * Clicks the status checkbox of the first on-screen row with that exact name, then idles 400
	 * ms so the change can be stored; a name that is not on screen fails the test.
	 */
	private void toggle(String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_appsshowlist_item_appname);
			if (tv != null && name.equals(tv.getText().toString())) {
				list.getChildAt(i).findViewById(R.id.cb_appsshowlist_item_status).performClick();
				TestSupport.idle(400);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void togglingARowLocksOrUnlocksTheApp() throws Exception {
		// Chat starts out locked, so toggling it unlocks it, while toggling notes locks it; the
		// only package left locked is com.example.notes.
		AppBean chat = new AppBean();
		chat.pkgName = "com.example.chat";
		new AppLockDao(app).insert(chat);
		// A count of -2 shows no card, so the first row is the recommended-lock section title.
		GlobPre.getIns(app).setShowFiveStarTipCount(-2);
		start();
		// WhatsApp sits under the recommended section; the other launcher apps sit under the
		// common section, and Chat stays there although it is locked.
		assertEquals(Arrays.asList(app.getString(R.string.app_sort_recmd_lock), "WhatsApp",
				app.getString(R.string.app_sort_common), "Chat", "notes"), rows());
		toggle("notes");
		toggle("Chat");
		assertEquals(Arrays.asList("com.example.notes"), new AppLockDao(app).queryLockedAppsPkgName());
	}

	@Test
	public void anAppWithAnEmptyNameIsListed() throws Exception {
		// An app with an empty label still gets a row, and it sorts first in the common section,
		// ahead of Chat.
		TestSupport.install(app, "com.example.blank", "", Intent.CATEGORY_LAUNCHER);
		GlobPre.getIns(app).setShowFiveStarTipCount(-2);
		start();
		assertEquals(Arrays.asList(app.getString(R.string.app_sort_recmd_lock), "WhatsApp",
				app.getString(R.string.app_sort_common), "", "Chat", "notes"), rows());
	}

	private View card(int id) {
		// Exactly one header must be present, the card being looked up, before its button is
		// searched.
		assertEquals(1, list.getHeaderViewsCount());
		return list.findViewById(id);
	}

	@Test
	public void fiveStarCardShowsFirstAndAgainAWeekAfterNotNow() throws Exception {
		TestSupport.install(app, "com.android.vending", "Play Store", Intent.CATEGORY_LAUNCHER);
		start();
		// "Not now" removes the card at once and sets the count to 1.
		card(R.id.tv_five_star_card_nope).performClick();
		TestSupport.idle(1000);
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals(1, GlobPre.getIns(app).getShowFiveStarTipCount());
		start();
		// The tip time was just set, so a restart within seven days shows no card.
		assertEquals("not again within the week", 0, list.getHeaderViewsCount());
		// Eight days back is past the one-week wait, so the next start shows the rating card
		// again.
		GlobPre.getIns(app).setShowFiveStarTipTime(System.currentTimeMillis() - 8 * DAY);
		start();
		card(R.id.tv_five_star_card_confirm).performClick();
		// Confirming marks the rating as done with -1 and opens this app's market page.
		assertEquals(-1, GlobPre.getIns(app).getShowFiveStarTipCount());
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), play.getDataString());
	}

	@Test
	public void shareCardComesADayAfterRating() throws Exception {
		// Count -1 with the time set to now means the user rated just now; the share card is not
		// due yet.
		GlobPre.getIns(app).setShowFiveStarTipCount(-1);
		GlobPre.getIns(app).setShowFiveStarTipTime(System.currentTimeMillis());
		start();
		assertEquals(0, list.getHeaderViewsCount());
		// Two days back is past the one-day wait, so the share card appears.
		GlobPre.getIns(app).setShowFiveStarTipTime(System.currentTimeMillis() - 2 * DAY);
		start();
		card(R.id.tv_share_card_confirm).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// After sharing, the count moves to -2, and the last start shows no card at all.
		assertEquals(-2, GlobPre.getIns(app).getShowFiveStarTipCount());
		start();
		assertEquals(0, list.getHeaderViewsCount());
	}
}
