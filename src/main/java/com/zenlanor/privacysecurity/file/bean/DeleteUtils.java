/*
 * Deletes hidden media off the UI thread and reports progress on the main thread. The single
 * shared instance starts a worker thread with its own Looper. deleteIms posts a list of beans to
 * that thread, where ProcessHandler calls deleteSelf on each bean. After each one it posts a
 * per-item message, and at the end one batch-finished message, to mMainHandler, which passes them
 * to the registered OnDeleteListeners. The listener list is guarded by the instance lock.
 */
package com.zenlanor.privacysecurity.file.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;

import java.util.ArrayList;
import java.util.List;

public class DeleteUtils {

	private List<OnDeleteListener> mListeners = new ArrayList<OnDeleteListener>();
	private SecretMasterResolver mResolver;

	private Handler mHandler;
	private Handler mMainHandler;
	public static final int MSG_WHAT_DELETE = 1;
	public static final int MSG_WHAT_ON_DELETE = 2;
	public static final int MSG_WHAT_ON_DELETE_ALL = 3;
	/**
	 * Created once by getIns with the first caller's context; contexts passed in later calls are
	 * ignored.
	 */
	private static DeleteUtils mIns;

	private DeleteUtils(Context context) {
		mResolver = new SecretMasterResolver(context);
		DeleteThread thread = new DeleteThread();
		thread.start();
		// Bound to the main looper, so listener callbacks run on the UI thread whichever thread
		// called deleteIms.
		mMainHandler = new Handler(context.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_WHAT_ON_DELETE:
					MediaBean bean = (MediaBean) msg.obj;
					notifyUI(bean);
					break;
				case MSG_WHAT_ON_DELETE_ALL:
					notifyUIDeleteAll();
					break;
				default:
					break;
				}
			}
		};
	}

	public static synchronized DeleteUtils getIns(Context context) {
		if (mIns == null)
			mIns = new DeleteUtils(context);
		return mIns;
	}

	public void addListener(OnDeleteListener listener) {
		if (listener != null && !mListeners.contains(listener))
			synchronized (this) {
				mListeners.add(listener);
			}
	}

	public void removeListener(OnDeleteListener listener) {
		if (listener != null && mListeners.contains(listener))
			synchronized (this) {
				mListeners.remove(listener);
			}
	}

	private void notifyUI(MediaBean bean) {
		synchronized (this) {
			for (OnDeleteListener listener : mListeners) {
				listener.onDelete(bean);
			}
		}
	}

	private void notifyUIDeleteAll() {
		synchronized (this) {
			// A copy, as a listener may remove itself when its batch ends.
			for (OnDeleteListener listener : new ArrayList<OnDeleteListener>(mListeners)) {
				listener.onDeleteAll();
			}
		}
	}

	public interface OnDeleteListener {
		void onDelete(MediaBean bean);

		void onDeleteAll();
	}

	class DeleteThread extends Thread {

		private Looper mLooper;

		public void run() {
			Looper.prepare();
			// mHandler only exists once this thread has started running, which is why deleteIms
			// waits for it.
			mHandler = new ProcessHandler();
			mLooper = Looper.myLooper();
			Looper.loop();
		}

		public void quit() {
			if (mLooper != null)
				mLooper.quit();
		}
	}

	class ProcessHandler extends Handler {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_DELETE:
				List<MediaBean> beans = (List<MediaBean>) msg.obj;
				for (MediaBean bean : beans) {
					// The result of deleteSelf is not checked, so listeners get onDelete for every
					// bean whether or not its deletion succeeded.
					bean.deleteSelf(mResolver);
					Message deletedMsg = mMainHandler.obtainMessage();
					deletedMsg.what = MSG_WHAT_ON_DELETE;
					deletedMsg.obj = bean;
					mMainHandler.sendMessage(deletedMsg);
				}
				// Queued after all per-item messages on the same handler, so onDeleteAll arrives
				// after the last onDelete of the batch.
				mMainHandler.sendEmptyMessage(MSG_WHAT_ON_DELETE_ALL);
				break;
			default:
				break;
			}
		}

	}

	public void deleteIms(List<MediaBean> beans) {
		// A null or empty list posts nothing, so no onDeleteAll is sent either.
		if (beans != null && beans.size() > 0) {
			// wait until the worker thread has created its handler
			while (mHandler == null) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			Message msg = mHandler.obtainMessage();
			// The caller's list itself is passed, and the worker iterates it later. Changing it
			// before the batch ends changes what gets deleted.
			msg.obj = beans;
			msg.what = MSG_WHAT_DELETE;
			mHandler.sendMessage(msg);
		}
	}

}
