/*
 * Robolectric tests of the About screen, which is opened from the main activity's drawer before
 * each test. NetData is pointed at a temporary folder first and cleared after each test, so the
 * feedback upload writes there. The tests check the version label and the pages each row opens,
 * the two license spans, and the feedback activity's empty-message refusal, successful send and
 * server failure.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.applock.R;
import com.zenlanor.privacysecurity.Fragment.FeedbackGeneralFragment;

@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String FORM = "https://docs.google.com/forms/d/1Hdh59mJsEE6R_15eSgZIv_hs43-z6BdyBq6nL-RK18Y/viewform";

	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// This runs before the screen opens, so the screen's network calls already use the
		// temporary folder.
		NetData.use(tmp.getRoot());
		app = RuntimeEnvironment.getApplication();
		main = TestSupport.openFromDrawer(R.id.cm_menu_item_about).get();
	}

	@After
	public void tearDown() {
		NetData.clear();
	}

	@Test
	public void aboutShowsTheVersionAndItsRowsOpenTheirPages() throws Exception {
		NetData.installStoreAndBrowser(app);
		assertEquals("2.0", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
		for (int row : new int[] { R.id.about_facebook, R.id.about_google, R.id.about_google_paly, R.id.about_localization }) {
			main.findViewById(row).performClick();
		}
		List<String> pages = new ArrayList<String>();
		// Started intents come back newest first, so each one is put at the front to rebuild the
		// click order.
		for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null;) {
			pages.add(0, it.getDataString());
		}
		// The rows are expected in click order, one page per row.
		assertEquals(Arrays.asList("https://www.facebook.com/examplepage", "https://plus.google.com/communities/117359400988445799648",
				"market://details?id=com.mm.applock", FORM), pages);
		// The rate row's guide, shown as a toast with its own view, then the rating hint.
		TestSupport.idle(1000);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.rating), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eulaAndPrivacyLinksOpenTheirTexts() throws Exception {
		TextView links = (TextView) main.findViewById(R.id.about_privacy_listen);
		Spanned text = (Spanned) links.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// The first span is expected to open the EULA text and the second the privacy text.
		String[] expected = { main.getString(R.string.license_eula_text), main.getString(R.string.license_privacy_text) };
		for (int i = 0; i < 2; i++) {
			spans[i].onClick(links);
			// assertStarted takes the intent the span started, and the activity is then built from
			// it to read its text.
			Activity license = Robolectric.buildActivity(LicenseActivity.class, TestSupport.assertStarted(LicenseActivity.class)).setup().get();
			assertEquals(expected[i], ((TextView) license.findViewById(R.id.tv_license_text)).getText().toString());
		}
	}

	@Test
	public void feedbackRefusesAnEmptyMessageAndSendsAWrittenOne() throws Exception {
		main.findViewById(R.id.about_ic_feedback).performClick();
		Activity feedback = Robolectric.buildActivity(FeedbackGeneralFragment.class, TestSupport.assertStarted(FeedbackGeneralFragment.class)).setup().get();
		// With the message field still empty, sending only shows the feedback_empty toast.
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		assertEquals(main.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("The lock shows late.");
		feedback.findViewById(R.id.btn_feedback_send).performClick();
		// The send is asynchronous, so the test waits for the activity to finish instead of
		// checking at once.
		TestSupport.waitFor(() -> feedback.isFinishing());
		assertEquals(main.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
		// NetData.out reads what the server stored, and the message must appear as the JSON
		// content field.
		assertTrue(NetData.out("feedback.txt").contains("\"content\":\"The lock shows late.\""));
	}

	@Test
	public void feedbackTheServerCannotKeepIsToldAndStaysToSendAgain() throws Exception {
		// The server's out folder is a file, so it answers 500.
		File out = tmp.newFile("out");
		Activity feedback = Robolectric.buildActivity(FeedbackGeneralFragment.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("Hello");
		View send = feedback.findViewById(R.id.btn_feedback_send);
		send.performClick();
		// Send is disabled while the request is in flight and re-enabled once it fails, which is
		// what the wait below relies on.
		assertFalse(send.isEnabled());
		TestSupport.waitFor(() -> send.isEnabled());
		assertEquals(main.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		// Nothing is written into the file that blocks the out folder, and the activity stays open
		// for another try.
		assertEquals(0, out.length());
	}
}
