/*
 * Keeps at most one lock window alive and reuses it. A show request for the same class restarts
 * the cached window if it was finished; a request for another class finishes and drops the cached
 * one, then builds a new window with the reflected (Context, Object, Object) constructor and calls
 * onCreate once. remove finishes the window 250 ms later, while cleanCache does it at once. S_LOCK
 * guards mLastWindow across these paths.
 */
package com.zenlanor.privacysecurity.window.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 窗口管理类实现
 * 
 */
public class XWindowManagerImpl implements IXWindowManager {

	private Context mContext;
	private static XWindowManagerImpl mWindwoManagerImpl;
	private IXWindow mLastWindow;
	private Handler mHandler;

	public final static Object S_LOCK = new Object();

	/**
	 * The first context passed is kept for the singleton's whole life.
	 */
	public synchronized static final IXWindowManager getWindowManager(
			Context context) {
		if (mWindwoManagerImpl == null) {
			mWindwoManagerImpl = new XWindowManagerImpl(context);
		}
		return mWindwoManagerImpl;
	}

	XWindowManagerImpl(Context context) {
		mContext = context;
		mHandler = new Handler(context.getMainLooper());
	}

	@Override
	public void show(Intent intent, Class<?> cls, Object monitor,Object pwdManager) {
		synchronized (S_LOCK) {
			if (mLastWindow != null) {
				// A request for a different class finishes the cached window, as cleanCache does,
				// before dropping it.
				if (!cls.getCanonicalName().equals(
						mLastWindow.getClass().getCanonicalName())) {
					if (!mLastWindow.isFinish()) {
						mLastWindow.finish();
					}
					mLastWindow = null;
				}
			}
			if (mLastWindow != null) {
				// A cached window that is still showing is left untouched, and the new extras are
				// ignored.
				if (mLastWindow != null && mLastWindow.isFinish()) {
					mLastWindow.onStart(intent.getExtras());
				}
			} else {
				try {
					// The window class needs a public constructor with exactly these parameter
					// types; on any failure nothing is cached and no window shows.
					Constructor<?> constructor = cls.getConstructor(Context.class,
							Object.class, Object.class);
					IXWindow window = (IXWindow) constructor.newInstance(mContext,
							monitor,pwdManager);
					// onCreate runs before caching, so a window is cached only after it has been
					// set up.
					window.onCreate(intent.getExtras());
					mLastWindow = window;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
				}
			}
		}
	}

	@Override
	public boolean bShow() {
		// True only while a cached window is showing.
		return mLastWindow != null && !mLastWindow.isFinish();
	}

	interface onFinishListener {
		void onFinish();
	}

	@Override
	public void remove() {
		if (mLastWindow != null) {
			// Removal waits 250 ms, then checks again under S_LOCK, since show or cleanCache may
			// have changed the window meanwhile: only the window asked for is removed.
			final IXWindow window = mLastWindow;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					synchronized (S_LOCK) {
						if (mLastWindow == window) {
							if (!mLastWindow.isFinish()) {
								mLastWindow.finish();
							}
							mLastWindow = null;
						}
					}
				}
			}, 250L);
		}
	}

	@Override
	public void cleanCache() {
		synchronized (S_LOCK) {
			if (mLastWindow != null) {
				// Finishes the window at once, without the delay remove uses.
				if (!mLastWindow.isFinish()) {
					mLastWindow.finish();
				}
				mLastWindow = null;
			}
		}
	}

}
