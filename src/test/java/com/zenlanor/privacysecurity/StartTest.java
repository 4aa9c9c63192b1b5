/*
 * Checks the cold start from the launcher: the package's launch intent targets SplashActivity,
 * which starts PrivacyService and, with no password stored, moves on to the password guide once
 * 1500 ms of looper time has passed.
 */
package com.zenlanor.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.zenlanor.privacysecurity.service.PrivacyService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void launcherStartsServiceAndGoesToGuideWithoutPassword() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// Robolectric records started services without running them, so the first recorded one is
		// checked by class name.
		assertEquals(PrivacyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The move to the guide happens only after the splash screen's delay, so the looper is
		// idled before the recorded activity is read.
		TestSupport.idle(1500);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PassWordGuideActivity.class.getName(), next.getComponent().getClassName());
	}
}
