/*
 * Keeps one process-wide list of setting listeners and passes each setting write to all of them,
 * in registration order. ConfigProvider.insert calls notifyChange after committing a value, so
 * listeners run on whatever thread performed that insert.
 */
package com.zenlanor.privacysecurity.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners of this process about each setting written through ConfigProvider. The
 * values themselves are kept by the provider.
 */
public class ConfigFactory {
	private static ConfigFactory mConfigFactory = null;
	/**
	 * Listeners are only ever added: one registered twice is called twice per change, and every
	 * listener stays referenced for the life of the process.
	 */
	private List<OnSettingChangeListener> mListeners = new ArrayList<OnSettingChangeListener>();

	public interface OnSettingChangeListener {
		/**
		 * value is the stored string form ("true", "2", a package name); settingType is the type
		 * code of the write (1 boolean, 2 int, 3 string, 4 long).
		 */
		void onSettingChange(String key, String value, int settingType);
	}

	private ConfigFactory() {
	}

	/**
	 * The context is not kept: listeners live in this process only.
	 */
	public static synchronized ConfigFactory getInstance(Context context) {
		if (mConfigFactory == null) {
			mConfigFactory = new ConfigFactory();
		}
		return mConfigFactory;
	}

	public synchronized void registeListener(OnSettingChangeListener listener) {
		mListeners.add(listener);
	}

	/**
	 * The lock is held while listeners run, so a listener that blocks also holds up registration
	 * and other notifications.
	 */
	synchronized void notifyChange(String key, String value, int settingType) {
		for (OnSettingChangeListener listener : mListeners) {
			listener.onSettingChange(key, value, settingType);
		}
	}
}
