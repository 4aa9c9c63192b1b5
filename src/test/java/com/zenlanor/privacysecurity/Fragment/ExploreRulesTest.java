/*
 * Checks the rules around Explore: when the start hides its drawer item, which store a tap goes to
 * according to the channel meta-data and the installed apps, how a short or unreadable answer
 * stops paging, and that page requests made back to back each reach their own callback. Unlike
 * ExploreJobsTest, no Google account is added, so the store choices here are the ones made without
 * it. NetData is pointed at a new temporary folder for each test and cleared afterwards.
 */
package com.zenlanor.privacysecurity.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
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
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.MainActivity;
import com.zenlanor.privacysecurity.NetData;
import com.zenlanor.privacysecurity.SplashActivity;
import com.zenlanor.privacysecurity.TestSupport;
import com.zenlanor.privacysecurity.push.server.RequestAdPositionIDServer;
import com.zenlanor.privacysecurity.utils.GlobPre;

@RunWith(RobolectricTestRunner.class)
public class ExploreRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;

	@Before
	public void setUp() throws Exception {
		NetData.use(tmp.getRoot());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		NetData.clear();
	}

	@Test
	public void exploreIsHiddenWithoutStoreAccountAndMobogenie() throws Exception {
		// The server would show it; the start does not ask.
		NetData.explore(true, "Notes");
		// The flag is preset to true, yet the splash start turns it off because there is neither a
		// store account nor Mobogenie.
		GlobPre.getIns(app).setShowExploreItem(true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertFalse(GlobPre.getIns(app).bShowExploreItem());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.cm_menu_item_explore).getVisibility());
	}

	@Test
	public void aTapGoesByChannelAndMarket() throws Exception {
		NetData.explore(true, "Notes", "Cleaner");
		PackageInfo mobogenie = new PackageInfo();
		mobogenie.packageName = "com.mobogenie";
		mobogenie.versionCode = 300;
		// An installed com.mobogenie package with version code 300 becomes a store that taps can
		// go to.
		shadowOf(app.getPackageManager()).installPackage(mobogenie);
		ListView list = ExploreJobsTest.openExplore(app, 2);

		// Channel 1002 (the manifest's), market 2: Mobogenie, which is there.
		list.performItemClick(null, 2, 2);
		// Position 2 is Cleaner; with the manifest's channel it opens Mobogenie's detail action
		// with a market URI.
		Intent mobo = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.showmobodetail", mobo.getAction());
		assertEquals("market://details?id=com.example.cleaner", mobo.getDataString());
		// Market 1 without a Google account: Mobogenie too.
		list.performItemClick(null, 1, 1);
		// Notes at position 1 goes through Mobogenie as well, with a market URI.
		assertEquals("market://details?id=com.example.notes", shadowOf(app).getNextStartedActivity().getDataString());
		// Channel 1001 without a Google account: the download page in a browser.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putInt("CHANNEL_ID", 1001);
		// After the channel meta-data is changed to 1001, the same tap is an implicit view intent
		// with no component and the https download page.
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertNull(web.getComponent());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", web.getDataString());
	}

	@Test
	public void aShortFirstPageOrABadAnswerEndsTheList() throws Exception {
		// Three apps, one without a download path: two rows and no "load more".
		NetData.explore(true, "Notes", "Cleaner", "Battery");
		JSONObject data = new JSONObject(NetData.read("explore.json"));
		// The second app (index 1, Cleaner) loses its download path and is dropped, leaving 2
		// rows; that is fewer than the page size of 3, so no footer is added.
		data.getJSONArray("apps").getJSONObject(1).remove("downloadPath");
		NetData.write("explore.json", data.toString());
		ListView list = ExploreJobsTest.openExplore(app, 2);
		assertEquals(0, list.getFooterViewsCount());

		// An answer that is not JSON leaves 0 rows and no footer.
		NetData.write("explore.json", "not json");
		list = ExploreJobsTest.openExplore(app, 0);
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void eachPageRequestAnswersItsOwnCaller() throws Exception {
		NetData.explore(true, "Notes", "Cleaner", "Battery", "Blocker");
		final List<String> answers = new ArrayList<String>();
		RequestAdPositionIDServer server = RequestAdPositionIDServer.getServer(app);
		// Two pages of size 3 at offsets 0 and 3 are requested without waiting; each callback must
		// get its own page, three apps and then one, in that order.
		server.request(data -> answers.add("first " + data.size()), 3, 0);
		server.request(data -> answers.add("second " + data.size()), 3, 3);
		TestSupport.waitFor(() -> answers.size() == 2);
		assertEquals(Arrays.asList("first 3", "second 1"), answers);
	}
}
