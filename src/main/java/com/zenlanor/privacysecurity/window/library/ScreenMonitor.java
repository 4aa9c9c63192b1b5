/*
 * Watches screen orientation for the overlay window that is showing. A singleton owns a
 * low-priority thread with its own looper; while a window is registered, it compares the current
 * configuration orientation with the window's recorded one every 100 ms. On a mismatch it posts
 * onConfigurationChanged to the main thread. XWindowImpl registers when its view is added and
 * unregisters when it is removed; LOCK guards mWindow between these callers and the polling
 * thread.
 */
package com.zenlanor.privacysecurity.window.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ScreenMonitor {
	public static ScreenMonitor mScreenMonitor;
	private Context mContext;
	private IXWindow mWindow;
	private Handler mMainHandler;
	private MonitorThread mThread;
	public final static Object LOCK = new Object();

	/**
	 * The first context passed is kept for the singleton's whole life.
	 */
	public static synchronized ScreenMonitor getIns(Context context) {
		if (mScreenMonitor == null) {
			mScreenMonitor = new ScreenMonitor(context);
		}
		return mScreenMonitor;
	}

	private ScreenMonitor(Context context) {
		mContext = context;
		mMainHandler = new Handler(context.getMainLooper());
		mThread = new MonitorThread();
		mThread.start();
	}

	/**
	 * Replaces any window already registered; only one window is watched at a time.
	 */
	public void register(IXWindow window) {
		synchronized (LOCK) {
			this.mWindow = window;
			if (mThread != null) {
				mThread.startMonitor();
			}
		}
	}

	public void unRegister() {
		synchronized (LOCK) {
			this.mWindow = null;
			if (mThread != null) {
				mThread.stopMonitor();
			}
		}
	}

	class MonitorThread extends Thread {
		private Handler mHandler;
		private MonitorScreen mRunnable;

		MonitorThread() {
			super();
			setName("Monitor screen");
		}

		public void run() {
			// Gives this thread a looper, so the handler made next posts to it.
			Looper.prepare();
			Looper.myLooper();
			mHandler = new Handler();
			mRunnable = new MonitorScreen(mHandler);
			setPriority(Thread.MIN_PRIORITY);
			Looper.loop();
		}

		public void startMonitor() {
			// Spins until run has created the handler, since register can arrive right after the
			// thread starts.
			while (mHandler == null) {
				try {
					Thread.sleep(1L);
				} catch (InterruptedException ie) {
					continue;
				}
			}
			// The first check comes 100 ms after registration.
			mHandler.postDelayed(mRunnable, 100L);
		}

		public void stopMonitor() {
			while (mHandler == null) {
				try {
					Thread.sleep(1L);
				} catch (InterruptedException ie) {
					continue;
				}
			}
			// Cancels queued checks; a check already running sees mWindow null and does not post
			// again.
			mHandler.removeCallbacks(mRunnable);
		}
	}

	class MonitorScreen implements Runnable {
		private Handler mHandler;

		MonitorScreen(Handler handler) {
			mHandler = handler;
		}

		@Override
		public void run() {
			synchronized (ScreenMonitor.LOCK) {
				if (mWindow != null) {
					int ori = mContext.getResources().getConfiguration().orientation;
					// Example: the window recorded portrait, the device turns to landscape, and a
					// notice carrying landscape goes to the main thread.
					if (ori != mWindow.getOrientation()) {
						mMainHandler.post(new NotifyRunnable(ori));
					}
					// Polls again only while a window is registered.
					mHandler.postDelayed(this, 100L);
				}
			}
		}
	}

	class NotifyRunnable implements Runnable {

		private int orientation;

		NotifyRunnable(int ori) {
			this.orientation = ori;
		}

		@Override
		public void run() {
			// Checked again on the main thread, because unRegister may have run after the notice
			// was posted.
			if (mWindow != null) {
				mWindow.onConfigurationChanged(orientation);
			}
		}
	}
}
