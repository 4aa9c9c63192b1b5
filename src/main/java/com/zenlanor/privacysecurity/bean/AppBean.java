/*
 * Describes one app for the lock screen: its name, package, path, type, lock state and times, plus
 * an icon that the system may reclaim. Two beans are equal when their package names match.
 * getSummary picks a display label, preferring a suggestion text over the system/third-party type
 * label.
 */
package com.zenlanor.privacysecurity.bean;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import com.zenlanor.privacysecurity.utils.SuggestLockApp;
import com.mm.applock.R;

import java.lang.ref.SoftReference;

/*
 *  APP的相关信息
 */

public class AppBean {
	public AppBean() {
	}

	public String path = ""; // 路径
	public String appName = ""; // APP名字
	public static final int SYSTEM_APP = 1;
	public static final int NORMAL_APP = 2;
	public int appType = 0; // 区分系统与第三方(1 或 2)
	public boolean isLocked = false; // 是否加锁
	public long lockTime = 0L; // 加锁时间
	public String password = ""; // 锁密码
	public String pkgName = ""; // 包名
	public long lastTime = 0;
	public boolean bSuggest = false;
	public int sort;

	public ActivityInfo actInfo = null;
	/**
	 * Under memory pressure the icon can be reclaimed, so get() may return null and callers must
	 * reload it.
	 */
	public SoftReference<Drawable> icon = null;

	// 按包名判断是否相同
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o == null) {
			return res;
		}
		AppBean lockapp;
		try {
			// A non-AppBean argument throws ClassCastException here, which makes equals return
			// false.
			lockapp = (AppBean) o;
		} catch (Exception e) {
			return res;
		}
		// Equality depends only on package name, so two beans for the same package with different
		// lock states compare equal.
		res = this.pkgName.equals(lockapp.pkgName);
		return res;
	}

	public boolean bLocked() {
		return isLocked;
	}

	@Override
	public String toString() {
		return "AppBean [path=" + path + ", appName=" + appName + ", appType=" + appType + ", isLocked=" + isLocked
				+ ", lockTime=" + lockTime + ", password=" + password + ", pkgName=" + pkgName + ", icon=" + icon
				+ ", lastTime=" + lastTime + ", bSuggest=" + bSuggest + ", sort=" + sort + "]";
	}

	public String getSummary(Context context) {
		final int ids = SuggestLockApp.getIds(pkgName);
		// A positive id from SuggestLockApp wins over the app type; for example, a suggested
		// package gets its own string resource.
		if (ids > 0) {
			return context.getString(ids);
		}
		if (appType == SYSTEM_APP) {
			return context.getString(R.string.system_app);
		} else if (appType == NORMAL_APP) {
			return context.getString(R.string.third_app);
		}
		// Any appType other than 1 or 2, including the default 0, gets an empty summary.
		return "";
	}
}
