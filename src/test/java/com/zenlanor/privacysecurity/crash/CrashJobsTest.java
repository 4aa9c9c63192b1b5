/*
 * Checks that the Application installs MyCrashHandler as the default handler at start, and that an
 * uncaught exception is written to CRASH_FILE in the files folder and then handed to the handler
 * installed before it.
 */
package com.zenlanor.privacysecurity.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

/** The crash handler the Application registers at start. */
@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest {

	@Test
	public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Kept so the finally can put it back for later tests.
		Thread.UncaughtExceptionHandler atStart = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue("registered by the Application", atStart instanceof MyCrashHandler);
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		try {
			// a handler installed before, as the runtime's own would be
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable ex) {
					handedOn.add(ex);
				}
			});
			// Registering after the recording handler makes that handler the one MyCrashHandler
			// hands on to.
			MyCrashHandler.getInstance().register(app);
			Thread worker = new Thread(new Runnable() {
				public void run() {
					throw new IllegalStateException("boom");
				}
			});
			worker.start();
			// Waits up to a minute for the worker to die and both handlers to run.
			worker.join(60000);
			assertEquals("boom", handedOn.get(0).getMessage());
			String log = new String(Files.readAllBytes(new File(app.getFilesDir(), MyCrashHandler.CRASH_FILE).toPath()));
			assertTrue(log.contains("java.lang.IllegalStateException: boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(atStart);
		}
	}
}
