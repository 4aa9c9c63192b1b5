/*
 * Tests the Explore screen against server answers that NetData serves from a temporary folder.
 * setUp points NetData at the folder, seeds four apps with the flag that shows Explore, and adds a
 * Google account; tearDown clears NetData so no answers carry over. openExplore, which
 * ExploreRulesTest also uses, turns the drawer item on, opens Explore, waits until the loading
 * view is gone and checks how many rows the first page brought. The paging test then clicks the
 * footer, a "load more" row, until the server has nothing left.
 */
package com.zenlanor.privacysecurity.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.NetData;
import com.zenlanor.privacysecurity.SplashActivity;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.push.AdPositionIdInfo;
import com.zenlanor.privacysecurity.utils.GlobPre;

@RunWith(RobolectricTestRunner.class)
public class ExploreJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		NetData.use(tmp.getRoot());
		// Four apps against a page size of three: the first answer fills three rows and the second
		// brings one.
		NetData.explore(true, "Notes", "Cleaner", "Battery", "Blocker");
		// With a Google account, a tap goes to the Play Store app, as the last assertion of the
		// paging test shows.
		TestSupport.googleAccount(app);
	}

	@After
	public void tearDown() {
		NetData.clear();
	}

	@Test
	public void startAsksWhetherExploreIsShownInTheDrawer() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash screen asks the server on another thread, so the test polls until the flag is
		// stored.
		TestSupport.waitFor(() -> GlobPre.getIns(app).bShowExploreItem());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.cm_menu_item_explore).getVisibility());
	}

	@Test
	public void exploreListsAppsPageByPageAndSendsATapToTheStore() throws Exception {
		ListView list = openExplore(app, 3);
		// Row 1 (after the header) with its icon from the server.
		TestSupport.waitFor(() -> list.getChildCount() > 1
				&& ((ImageView) list.getChildAt(1).findViewById(R.id.iv_appicon)).getDrawable() != null);
		// The last position is the footer: 1 header + 3 rows + 1 footer makes a count of 5, so
		// index 4; clicking it asks for the next page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		TestSupport.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 4);
		// Position 0 is the header, so position 4 is the fourth app, the one the second page
		// brought.
		assertEquals("Blocker", ((AdPositionIdInfo) list.getItemAtPosition(4)).getName());
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// The second "load more" finds nothing further, so the footer is removed, leaving 1 header
		// + 4 rows = 5.
		TestSupport.waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(5, list.getCount());

		// Position 1 is the first app row, Notes.
		list.performItemClick(null, 1, 1);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", store.getDataString());
	}

	/** MainActivity's drawer → Explore, until the list's first answer is in with the given rows. */
	static ListView openExplore(Application app, int rows) throws Exception {
		// Without this flag the drawer row stays hidden and cannot be opened.
		GlobPre.getIns(app).setShowExploreItem(true);
		MainActivity main = TestSupport.openFromDrawer(R.id.cm_menu_item_explore).get();
		final View loading = main.findViewById(R.id.loading_view);
		TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
		ListView list = (ListView) main.findViewById(R.id.lv_push);
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter counts as 0 rows; otherwise the header-wrapping adapter is
		// unwrapped so only app rows are counted.
		assertEquals(rows, adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount());
		return list;
	}
}
