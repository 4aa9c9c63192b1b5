/*
 * A single shared monitor polls the foreground app on a repeating alarm aimed at PrivacyService,
 * and puts an unlock window over locked apps. onCreate must run first: it gets the system
 * services, loads the locked and launcher package lists, reads the grace period and resolves the
 * window class before it starts the 300 ms alarm. When app lock is on, each onStart runs check(),
 * which treats the top package as in its grace period, as home or recents, or as another app, and
 * then calls showLockView or remove. Every window call goes through reflection on a manager class,
 * which may come from a theme package signed like this app. A settings listener opens or closes
 * polling, or reloads the window class.
 */
package com.zenlanor.privacysecurity.monitor;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.db.AppLockDao;
import com.zenlanor.privacysecurity.password.PasswordManager;
import com.zenlanor.privacysecurity.provider.ConfigFactory;
import com.zenlanor.privacysecurity.service.DeviceReceiver;
import com.zenlanor.privacysecurity.service.PrivacyService;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;
import com.zenlanor.privacysecurity.window.PatternUnlockWindow;
import com.zenlanor.privacysecurity.window.PinUnlockWindow;
import com.zenlanor.privacysecurity.window.library.IXWindowManager;
import com.zenlanor.privacysecurity.window.library.ScreenMonitor;
import com.zenlanor.privacysecurity.window.library.XWindowManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonitorImpl implements IMonitor, IXWindowManager {
	/**
	 * Guards setAlarm and removeAlarm so last_time always matches the scheduled alarm.
	 */
	public static final Object mAlarmLock = new Object();
	/**
	 * Guards mLockPkgs between the iteration in check() and addLock or removeLock.
	 */
	public static final Object mLock = new Object();
	public static MonitorImpl mMonitorEng;
	private ActivityManager mActivityManager;
	private AlarmManager mAlarmManager;
	/**
	 * Maps a package to the elapsedRealtime at which its grace period began; while mWaitTime has
	 * not passed, that package skips the lock.
	 */
	private Map<String, Long> mAllowShortExitPkg;
	private Context mContext;
	private Class<?> mCurrentClass;
	private int mCurrentType;
	/**
	 * Counts failed unlock attempts; unlock resets it to 0.
	 */
	private long mDetectedFailTimes;
	private boolean mIsFromLockView;
	/**
	 * Package that the lock was last shown for, or that is being allowed in front; when it equals
	 * mLastUnlockPkgName on leaving, that app's grace period starts.
	 */
	private String mLastLockName;
	private String mLastUnlockPkgName;
	private List<String> mLockPkgs;
	private List<String> mLuncherPkgs;
	/**
	 * Window manager class and its instance, obtained through that class's static
	 * getWindowManager(Context).
	 */
	private Class<?> mManagerClass;
	private Object mMangerObj;
	private PackageManager mPackageManager;
	private PasswordManager mPasswordManager;
	private PendingIntent mPendingIntent;
	private String mPkgName;
	private Context mThemeContext;
	/**
	 * Grace period in milliseconds: 0 turns it off and Long.MAX_VALUE means no limit.
	 */
	private long mWaitTime;
	private boolean bInAdmin = false;
	/**
	 * Counts grace-period polls; the expired entries are purged about every hundred polls.
	 */
	private int redundantCount = 0;
	/**
	 * homeCount and otherCount make check() wait for two polls in a row before it treats the user
	 * as gone home or to another app.
	 */
	private int homeCount = 0;
	private int otherCount = 0;
	private boolean bCreate = false;
	private String mCurrentThemePkgName;
	/**
	 * True once another app has been seen on two polls in a row; an unlocked app then removes any
	 * open window.
	 */
	private boolean bAppChange;

	/**
	 * Sets defaults only, since mContext stays null until onCreate.
	 */
	public MonitorImpl() {
		mIsFromLockView = false;
		mCurrentThemePkgName = "";
		mCurrentType = GlobPre.UNLOCK_TYPE_PIN;
		mCurrentClass = null;
		mManagerClass = null;
		mMangerObj = null;
		bAppChange = false;
	}

	/**
	 * Returns the one shared instance and creates it on the first call.
	 */
	public static synchronized MonitorImpl getIns() {
		MonitorImpl monitorImpl;
		synchronized (MonitorImpl.class) {
			if (mMonitorEng == null) {
				mMonitorEng = new MonitorImpl();
			}
			monitorImpl = mMonitorEng;
		}
		return monitorImpl;
	}

	public boolean isCreated() {
		return this.bCreate;
	}

	@Override
	public void onCreate(Context context) {
		this.bCreate = true;
		this.mContext = context;
		// Created before initExitTime so that call clears the map rather than replacing it.
		this.mAllowShortExitPkg = new HashMap();
		Intent intent = new Intent(this.mContext, PrivacyService.class);
		// The one PendingIntent that setAlarm schedules and removeAlarm cancels.
		this.mPendingIntent = PendingIntent.getService(this.mContext, 0,
				intent, 0);
		this.mAlarmManager = (AlarmManager) this.mContext
				.getSystemService(Context.ALARM_SERVICE);
		this.mActivityManager = (ActivityManager) this.mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		this.mPackageManager = this.mContext.getPackageManager();
		this.mPasswordManager = PasswordManager.getInstance(context);
		this.mPkgName = context.getPackageName();
		this.mCurrentType = GlobPre.getIns(this.mContext).getUnlockType();
		this.mCurrentThemePkgName = GlobPre.getIns(this.mContext)
				.getCurrentThemePkgName();
		// Gives show, bShow and remove a manager class before the first poll.
		getViewClass();
		initExitTime();
		initData();
		setAlarm(300);
		ConfigFactory.getInstance(this.mContext).registeListener(
				new SettingChangeListener());
		ScreenMonitor.getIns(context);
		// Restores the package saved as last unlocked, so check() treats it as already allowed if
		// it is still in front.
		this.mLastLockName = GlobPre.getIns(this.mContext).getLastUnlock();
	}

	class SettingChangeListener implements ConfigFactory.OnSettingChangeListener {
		SettingChangeListener() {
		}

		@Override
		public void onSettingChange(String key, String value, int settingType) {
			// A change to the grace period or its switch rereads both and restarts polling at 300
			// ms.
			if (key.equals("exitTime") || key.equals("isAllow")) {
				if (MonitorImpl.this.bCreate) {
					MonitorImpl.this.onExitTimeChange();
				}
			} else if (key.equals("bOpen")) {
				if (MonitorImpl.this.bCreate) {
					// Boolean.valueOf is true only for "true", ignoring case; any other value
					// closes polling.
					Boolean isOpen = Boolean.valueOf(value);
					if (isOpen.booleanValue()) {
						MonitorImpl.getIns().open();
					} else {
						MonitorImpl.getIns().close();
					}
				}
			} else if (key.equals(GlobPre.UNLOCK_TYPE_TAG)) {
				// Parses the new unlock type and reloads the window class on the main thread after
				// 10 ms.
				new Handler(MonitorImpl.this.mContext.getMainLooper())
						.postDelayed(new Runnable() {
							public void run() {
								MonitorImpl.this.mCurrentType = Integer
										.valueOf(value).intValue();
								MonitorImpl.this.getViewClass();
							}
						}, 10);
			} else if (key.equals("theme_pkgname")) {
				new Handler(MonitorImpl.this.mContext.getMainLooper())
						.postDelayed(new Runnable() {
							public void run() {
								// Reloads only when the theme really changed.
								if (!MonitorImpl.this.mCurrentThemePkgName
										.equals(value)) {
									MonitorImpl.this.mCurrentThemePkgName = value;
									MonitorImpl.this.getViewClass();
								}
							}
						}, 10);
			}
		}
	}

	@Override
	public void onStart() {
		if (!GlobPre.getIns(this.mContext).bApplockOpen()) {
			removeAlarm();
		} else {
			check();
		}
	}

	/**
	 * Reschedules only when the interval changes, because check() calls this on every poll. The
	 * interval is in milliseconds.
	 */
	private void setAlarm(long check_time) {
		synchronized (mAlarmLock) {
			// Does nothing before onCreate has made the PendingIntent.
			if (check_time != this.last_time && this.mPendingIntent != null) {
				removeAlarm();
				this.last_time = check_time;
				// The first run is now, then every check_time ms; ELAPSED_REALTIME does not wake
				// the device.
				this.mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime(), check_time,
						this.mPendingIntent);
			}
		}
	}

	/**
	 * Interval now scheduled in ms, or 0 when none.
	 */
	private long last_time;

	private void removeAlarm() {
		synchronized (mAlarmLock) {
			if (this.mAlarmManager != null && this.mPendingIntent != null) {
				// Zeroing it lets the next setAlarm reschedule even with the same interval.
				this.last_time = 0;
				this.mAlarmManager.cancel(this.mPendingIntent);
			}
		}
	}

	private void initData() {
		AppLockDao dao = new AppLockDao(this.mContext);
		dao.queryLockedApps();
		this.mLockPkgs = dao.queryLockedAppsPkgName();
		// A null result becomes an empty list, so check() and addLock can use it.
		if (this.mLockPkgs == null) {
			this.mLockPkgs = new ArrayList<String>();
		}
		this.mLuncherPkgs = Utils.getLuncherPkgName(this.mPackageManager);
	}

	/**
	 * Decides from one sample of the top package whether to keep, show or remove the unlock
	 * window. The order of the branches matters: the grace period comes first, then home or
	 * recents, then every other app.
	 */
	private void check() {
		ComponentName componentName;
		String pkgname = "";
		String className = "";
		// Above KitKat only the package is known and className stays "", so the recents,
		// device-admin, CacheActivity and uninstaller tests match only on older versions.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			pkgname = getTopPkgNameInAndroidL();
		} else {
			ActivityManager.RunningTaskInfo runInfo = getRunningTaskInfo();
			if (runInfo == null
					|| (componentName = runInfo.topActivity) == null) {
				return;
			}
			pkgname = componentName.getPackageName();
			className = componentName.getClassName();
		}
		boolean isReturn = false;
		if (this.mWaitTime > 0 && this.mAllowShortExitPkg != null
				&& this.mAllowShortExitPkg.size() > 0) {
			Long time = this.mAllowShortExitPkg.get(pkgname);
			// Example: with mWaitTime 5000 and an unlock at t=10000, a poll at 14000 gives 4000 ≤
			// 5000 and skips the lock; at 16000 the entry is removed.
			if (time != null
					&& SystemClock.elapsedRealtime() - time.longValue() <= this.mWaitTime) {
				isReturn = true;
			} else {
				this.mAllowShortExitPkg.remove(pkgname);
			}
			// The counter is compared before it is incremented, so expired entries of other
			// packages are purged on about every 102nd poll.
			if (this.redundantCount++ > 100) {
				this.redundantCount = 0;
				Set<Map.Entry<String, Long>> entries = this.mAllowShortExitPkg
						.entrySet();
				Iterator<Map.Entry<String, Long>> iterator = entries.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Long> keyEntry = iterator.next();
					Long t = keyEntry.getValue();
					if (SystemClock.elapsedRealtime() - t.longValue() > this.mWaitTime) {
						iterator.remove();
					}
				}
			}
		}
		if (isReturn) {
			// The app in its grace period counts as both the shown and the unlocked app, so
			// leaving it again restarts its grace period.
			this.mLastLockName = pkgname;
			this.mLastUnlockPkgName = pkgname;
		} else if (this.mLuncherPkgs.contains(pkgname)
				|| className
						.equals("com.android.systemui.recent.RecentsActivity")) {
			// The window is hidden on the first home or recents poll, even though the cleanup
			// below waits for the second.
			remove();
			// Example: the first home poll raises homeCount from 0 to 1, and the second one acts
			// and resets it.
			if (this.homeCount >= 1) {
				this.homeCount = 0;
				// Polls every 120 ms at home, against 300 ms inside the allowed app.
				setAlarm(120);
				// Leaving an app that was unlocked starts its grace period.
				if (this.mWaitTime > 0 && !TextUtils.isEmpty(this.mLastLockName)
						&& this.mLastLockName.equals(this.mLastUnlockPkgName)) {
					if (this.mAllowShortExitPkg != null) {
						this.mAllowShortExitPkg.put(this.mLastUnlockPkgName,
								Long.valueOf(SystemClock.elapsedRealtime()));
					}
					this.mLastUnlockPkgName = "";
				}
				// Forgets the allowed app in memory and in GlobPre, so coming back asks again
				// unless its grace period holds.
				if (!this.mLastLockName.equals("")) {
					GlobPre.getIns(this.mContext).setLastUnlockPkgname("");
					this.mLastLockName = "";
				}
			} else {
				this.homeCount++;
			}
		} else {
			this.homeCount = 0;
			// Still in the allowed app: keep 300 ms polling and reset the wait for an app change.
			if (pkgname.equals(this.mLastLockName)) {
				setAlarm(300);
				this.otherCount = 0;
			} else {
				// Only forgetting the previous app waits for a second poll; the lock tests below
				// run on the first poll too.
				if (this.otherCount >= 1) {
					this.otherCount = 0;
					this.bAppChange = true;
					if (this.mWaitTime > 0
							&& !TextUtils.isEmpty(this.mLastLockName)
							&& this.mLastLockName.equals(this.mLastUnlockPkgName)) {
						if (this.mAllowShortExitPkg != null) {
							this.mAllowShortExitPkg.put(
									this.mLastUnlockPkgName,
									Long.valueOf(SystemClock.elapsedRealtime()));
						}
						this.mLastUnlockPkgName = "";
					}
					if (!this.mLastLockName.equals("")) {
						GlobPre.getIns(this.mContext)
								.setLastUnlockPkgname("");
						this.mLastLockName = "";
					}
				} else {
					this.bAppChange = false;
					this.otherCount++;
				}
				if ("com.android.settings".equals(pkgname)
						&& "com.android.settings.DeviceAdminAdd"
								.equals(className)) {
					// If app lock is not yet an active device admin, the admin screen stays open,
					// and bInAdmin keeps it open for the rest of that visit. Once it is an admin,
					// a new visit to that screen asks for unlocking.
					if (!isEnable() || this.bInAdmin) {
						this.bInAdmin = true;
					} else {
						showLockView(pkgname);
					}
				} else {
					// Leaving the admin screen clears the flag.
					this.bInAdmin = false;
					if (this.mPkgName.equals(pkgname)
							&& "com.zenlanor.privacysecurity.CacheActivity"
									.equals(className)) {
						showLockView(pkgname);
					} else if ("com.android.packageinstaller"
							.equals(pkgname)
							&& "com.android.packageinstaller.UninstallerActivity"
									.equals(className)) {
						showLockView(pkgname);
					} else {
						// The return on the first match skips the remove() below, so the window
						// stays over a locked app.
						synchronized (mLock) {
							Iterator<String> iterator = this.mLockPkgs
									.iterator();
							while (iterator.hasNext()) {
								if (iterator.next().equals(pkgname)) {
									showLockView(pkgname);
									return;
								}
							}
						}
						// An unlocked app removes the window only after the change is confirmed,
						// so a single stray sample does not close it.
						if (this.bAppChange) {
							remove();
						}
					}
				}
			}
		}
	}

	/**
	 * elapsedRealtime when the window was last shown: positive for PIN and negated for pattern.
	 */
	private long mShowWindowTime;

	private void showLockView(String pkgname) {
		// A window already on screen is not shown again.
		if (bShow()) {
			return;
		}
		// Without a PIN or a pattern password, nothing is shown.
		if (this.mPasswordManager.isHavePinPwd()
				|| this.mPasswordManager.bHavePatternPwd()) {
			// Set before unlocking, so later polls of this package take the same-app branch. The
			// grace period starts only if unlock() also sets mLastUnlockPkgName.
			this.mLastLockName = pkgname;
			Intent intent = new Intent();
			intent.putExtra("pkgname", pkgname);
			// appName is null when the label lookup fails.
			intent.putExtra("appName", getProgramNameByPackageName(pkgname));
			// The monitor and password manager go as Object, matching the Object parameters with
			// which show looks up the manager's method.
			show(intent, this.mCurrentClass, this,
					PasswordManager.getInstance(this.mContext));
			this.mIsFromLockView = true;
			if (this.mCurrentType == GlobPre.UNLOCK_TYPE_PIN) {
				this.mShowWindowTime = SystemClock.elapsedRealtime();
			} else if (this.mCurrentType == GlobPre.UNLOCK_TYPE_PATTERN) {
				this.mShowWindowTime = -SystemClock.elapsedRealtime();
			}
			GlobPre.getIns(this.mContext).getCurrentThemePkgName();
		}
	}

	/**
	 * Resolves the unlock window class for the current type and theme, then the manager that goes
	 * with it. Only the PIN type picks a PIN class; a theme gets the pattern class for any other
	 * type. The fallback picks pattern only for the pattern type, and PIN for any other.
	 */
	public void getViewClass() {
		this.mCurrentThemePkgName = GlobPre.getIns(this.mContext)
				.getCurrentThemePkgName();
		Class<?> cls = null;
		// Theme code is loaded only from a package signed with this app's certificate. The flags
		// include the theme's code so its class loader can load the window class.
		if (!TextUtils.isEmpty(this.mCurrentThemePkgName)
				&& isSignedLikeThisApp(this.mCurrentThemePkgName)) {
			try {
				this.mThemeContext = this.mContext.createPackageContext(
						this.mCurrentThemePkgName, Context.CONTEXT_INCLUDE_CODE
								| Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_RESTRICTED);
				// Example: theme "a.b.theme" with the PIN type loads
				// "a.b.theme.window.PinUnlockWindow".
				StringBuilder sb = new StringBuilder();
				sb.append(this.mCurrentThemePkgName);
				if (this.mCurrentType == GlobPre.UNLOCK_TYPE_PIN) {
					sb.append(".window.PinUnlockWindow");
				} else {
					sb.append(".window.PatternUnlockWindow");
				}
				cls = this.mThemeContext.getClassLoader().loadClass(
						sb.toString());
			} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			}
		} else {
			this.mThemeContext = null;
		}
		// Fall back to the built-in unlock windows when no theme class is available
		if (cls == null || this.mThemeContext == null) {
			if (this.mCurrentType == GlobPre.UNLOCK_TYPE_PATTERN) {
				cls = PatternUnlockWindow.class;
			} else {
				cls = PinUnlockWindow.class;
			}
		}
		this.mCurrentClass = cls;
		// Runs last because it reads the mThemeContext set above.
		getManagerClass();
	}

	private boolean isSignedLikeThisApp(String themePkgName) {
		PackageManager pm = this.mContext.getPackageManager();
		// SIGNATURE_MATCH comes only when both packages share signing certificates; an unknown
		// package never matches.
		return pm.checkSignatures(this.mContext.getPackageName(),
				themePkgName) == PackageManager.SIGNATURE_MATCH;
	}

	public void getManagerClass() {
		// Takes the window off through the old manager before the manager is replaced.
		remove();
		try {
			if (TextUtils.isEmpty(this.mCurrentThemePkgName)
					|| this.mThemeContext == null) {
				this.mManagerClass = XWindowManagerImpl.class;
				// invoke(null, …) works because getWindowManager is static.
				this.mMangerObj = this.mManagerClass.getMethod(
						"getWindowManager", Context.class).invoke(null,
						this.mContext);
				this.mThemeContext = null;
			} else {
				// The manager is loaded through the theme's class loader, the same one that loaded
				// the theme's window class.
				this.mManagerClass = this.mThemeContext.getClassLoader()
						.loadClass(
								"com.zenlanor.privacysecurity.window.library.XWindowManagerImpl");
				this.mMangerObj = this.mManagerClass.getMethod(
						"getWindowManager", Context.class).invoke(null,
						this.mThemeContext);
			}
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
		}
	}

	public String getProgramNameByPackageName(String pkgName) {
		String name = null;
		try {
			name = this.mPackageManager.getApplicationLabel(
					this.mPackageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA))
					.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	public ActivityManager.RunningTaskInfo getRunningTaskInfo() {
		ActivityManager.RunningTaskInfo runningTaskInfo = null;
		try {
			// Asks for only the top task; returns null if the list is empty or the call throws.
			List<ActivityManager.RunningTaskInfo> list = this.mActivityManager
					.getRunningTasks(1);
			if (list != null && list.size() > 0) {
				runningTaskInfo = list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return runningTaskInfo;
	}

	/**
	 * Returns the first package of the first foreground process that has activities, or "" when
	 * there is none.
	 */
	public String getTopPkgNameInAndroidL() {
		List<ActivityManager.RunningAppProcessInfo> infos = this.mActivityManager
				.getRunningAppProcesses();
		if (infos == null || infos.size() == 0) {
			return "";
		}
		String pkgName = "";
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			int flags = getProcessFlags(info);
			// Flag 4 is FLAG_HAS_ACTIVITIES; when the flags field cannot be read it defaults to 4,
			// so only importance decides.
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && (flags & 4) != 0) {
				return info.pkgList[0];
			}
		}
		return pkgName;
	}

	private static int getProcessFlags(
			ActivityManager.RunningAppProcessInfo info) {
		// Default used when the hidden flags field can't be read.
		int flags = 4;
		if (info != null) {
			try {
				flags = info.getClass().getDeclaredField("flags").getInt(info);
			} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {
			}
		}
		return flags;
	}

	/**
	 * Empty names are ignored, and so is every call before initData. A duplicate is added again,
	 * and removeLock drops one copy per call.
	 */
	public void addLock(String pkgName) {
		if (!TextUtils.isEmpty(pkgName) && this.mLockPkgs != null) {
			synchronized (mLock) {
				this.mLockPkgs.add(pkgName);
			}
		}
	}

	public void removeLock(String pkgName) {
		if (!TextUtils.isEmpty(pkgName) && this.mLockPkgs != null) {
			synchronized (mLock) {
				this.mLockPkgs.remove(pkgName);
			}
		}
	}

	/**
	 * Does nothing; the grace period is read from GlobPre through onExitTimeChange.
	 */
	public void setExitTime(long time) {
	}

	public void close() {
		removeAlarm();
	}

	/**
	 * Always reschedules, because removeAlarm zeroed last_time.
	 */
	public void open() {
		setAlarm(300);
	}

	public void onDestory() {
	}

	/**
	 * Called with the package just unlocked: clears the window's cache, saves the name in memory
	 * and in GlobPre, and starts the grace period at once.
	 */
	public void unlock(String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			cleanCache();
			GlobPre.getIns(this.mContext).setLastUnlockPkgname(pkgName);
			this.mLastUnlockPkgName = pkgName;
			if (this.mWaitTime > 0 && this.mAllowShortExitPkg != null) {
				this.mAllowShortExitPkg.put(this.mLastUnlockPkgName,
						Long.valueOf(SystemClock.elapsedRealtime()));
			}
			this.mIsFromLockView = false;
			this.mDetectedFailTimes = 0;
		}
	}

	/**
	 * pkgName is not used.
	 */
	public void detectFailed(String pkgName) {
		this.mDetectedFailTimes++;
	}

	public void onExitTimeChange() {
		initExitTime();
		setAlarm(300);
	}

	private void initExitTime() {
		if (GlobPre.getIns(this.mContext).isAllowShortExitOpen()) {
			// A negative setting means no time limit.
			this.mWaitTime = GlobPre.getIns(this.mContext).getExitTime();
			if (this.mWaitTime < 0) {
				this.mWaitTime = Long.MAX_VALUE;
			}
			if (this.mAllowShortExitPkg == null) {
				this.mAllowShortExitPkg = new HashMap();
				return;
			} else {
				// Any change of setting restarts all grace periods.
				this.mAllowShortExitPkg.clear();
				return;
			}
		} else {
			// Off: clearing both names makes the current app ask again.
			this.mWaitTime = 0;
			this.mLastLockName = "";
			this.mLastUnlockPkgName = "";
			if (this.mAllowShortExitPkg != null) {
				this.mAllowShortExitPkg.clear();
			}
		}
	}

	private boolean isEnable() {
		// Reports whether DeviceReceiver is an active device admin.
		ComponentName adminComponent = new ComponentName(this.mContext,
				DeviceReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) this.mContext
				.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean admin = dpm.isAdminActive(adminComponent);
		return admin;
	}

	private void resetShortExitTime() {
		if (this.mAllowShortExitPkg != null) {
			this.mAllowShortExitPkg.clear();
		}
	}

	/**
	 * When this app's own activity is on top, starts the home screen in its place.
	 */
	public void closeUiProcess() {
		ComponentName componentName;
		ActivityManager.RunningTaskInfo runInfo = getRunningTaskInfo();
		if (runInfo != null && (componentName = runInfo.topActivity) != null) {
			String pkgname = componentName.getPackageName();
			if (pkgname.equals(this.mContext.getPackageName())) {
				Intent in = new Intent(Intent.ACTION_MAIN);
				in.addCategory(Intent.CATEGORY_HOME);
				// NEW_TASK is needed to start an activity from a non-activity context.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.mContext.startActivity(in);
			}
		}
	}

	/**
	 * Clearing both names means every locked app asks again after the screen turns off, except the
	 * app unlocked last within its grace period; an unlimited grace period is dropped as well.
	 */
	public void onScreenClose() {
		if (this.mWaitTime == Long.MAX_VALUE) {
			resetShortExitTime();
		} else if (this.mWaitTime > 0 && this.mAllowShortExitPkg != null) {
			this.mAllowShortExitPkg.put(this.mLastUnlockPkgName,
					Long.valueOf(SystemClock.elapsedRealtime()));
		}
		this.mLastLockName = "";
		this.mLastUnlockPkgName = "";
	}

	public void onScreenOpen() {
	}

	/**
	 * Reflection errors are printed, and no window is shown then.
	 */
	public void show(Intent intent, Class<?> cls, Object monitor, Object pwdManager) {
		try {
			this.mManagerClass.getMethod("show", Intent.class, Class.class,
					Object.class, Object.class).invoke(this.mMangerObj, intent,
					cls, monitor, pwdManager);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (InvocationTargetException e4) {
			e4.printStackTrace();
		}
	}

	/**
	 * Returns false on a reflection failure, so showLockView goes on and shows.
	 */
	public boolean bShow() {
		try {
			Object result = this.mManagerClass.getMethod("bShow").invoke(
					this.mMangerObj);
			return ((Boolean) result).booleanValue();
		} catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			return false;
		}
	}

	public void remove() {
		// Does nothing until a manager class is set.
		if (this.mManagerClass != null) {
			try {
				this.mManagerClass.getMethod("remove").invoke(this.mMangerObj);
			} catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
	}

	/**
	 * Calls the manager's cleanCache through reflection; reflection errors are ignored.
	 */
	public void cleanCache() {
		try {
			if (this.mManagerClass != null) {
				this.mManagerClass.getMethod("cleanCache").invoke(
						this.mMangerObj);
			}
		} catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
		}
	}

}
