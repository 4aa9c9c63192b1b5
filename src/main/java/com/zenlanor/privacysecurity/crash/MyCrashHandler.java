/*
 * Singleton installed as the default uncaught-exception handler by register, which also keeps the
 * context. On a crash it writes the time, thread name and stack trace into the app's files
 * directory, then calls the previous handler.
 */
package com.zenlanor.privacysecurity.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends every uncaught exception to files/crash.log, then hands it to the handler that was set
 * before, so the process still dies as usual.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String CRASH_FILE = "crash.log";
	private static MyCrashHandler mCrashHandler = null;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (mCrashHandler == null) {
			mCrashHandler = new MyCrashHandler();
		}
		return mCrashHandler;
	}

	/**
	 * A second call keeps the first previous handler, so the chain never points back here.
	 */
	public void register(Context context) {
		// The context must be set before any crash, since uncaughtException uses it to find the
		// files directory.
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// FileWriter opens in append mode, so each crash is added after the earlier ones.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), CRASH_FILE), true));
			pw.println(new Date() + " thread " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no previous handler, nothing more happens after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
