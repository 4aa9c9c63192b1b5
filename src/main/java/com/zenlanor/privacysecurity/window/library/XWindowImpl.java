/*
 * Base for lock screens drawn as overlay windows through WindowManager. A subclass calls
 * setContentView from onCreate, which inflates the layout, sizes it to the current orientation and
 * adds it; finish removes the view and marks the window finished, and onStart adds a finished
 * window back. The flags bAdded and bFinish track that state, and the static LOCK serializes
 * adding and removing with the ScreenMonitor registration. The report and password checks call
 * methods on the monitor and password objects by name through reflection.
 */
package com.zenlanor.privacysecurity.window.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zenlanor.privacysecurity.utils.GlobPre;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 程序临时锁定时的密码界面<br>
 * 主要是实现<br>
 * setContentView,将需要显示的xml布局设置进去<br>
 * finish(),解锁成功后结束掉当前界面<br>
 * 以上两个方法的调用都可以在回调onCreate,onStart中实现<p/>
 * 请注意，按需使用<br>
 * 
 */
public abstract class XWindowImpl implements IXWindow, View.OnKeyListener {

	protected Context mContext;
	
	/**
	 * Static, so it is shared by every window instance.
	 */
	protected static final Object LOCK = new Object();
	/**创建锁的窗口代理*/
	protected Object mMonitor;
	//获取密码的窗口管理类
	protected Object mPwdManager;

	protected WindowManager mWindowManager;
	protected LayoutInflater mInflater;
	protected View mView;

	/**
	 * Set by initViewOrientation and used as the overlay's size.
	 */
	protected int ViewWidth = 0;
	protected int ViewHeight = 0;
	protected boolean bFinish = false;
	protected boolean bAdded = false;
	protected int mOri = Configuration.ORIENTATION_PORTRAIT;

	protected Handler mHandler;

	protected XWindowImpl(Context context, Object monitor, Object pwdManager) {
		mContext = context;
		mMonitor = monitor;
		mPwdManager = pwdManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must come before setContentView, which needs the inflater and window manager.
		init();
		mHandler = new Handler(mContext.getMainLooper());
	}

	@Override
	public void setContentView(int resId) {
		mView = mInflater.inflate(resId, null);
		// The root holds the key focus of the window, so back reaches onKey.
		mView.setFocusableInTouchMode(true);
		mView.setOnKeyListener(this);
		// Bottom padding equals the status bar height, or 0 if it can't be read.
		mView.setPadding(0, 0, 0, getStatusBarHeight(getApplicationContext()));
		initViewOrientation();
		addView();
	}

	protected void initViewOrientation() {
		mOri = mContext.getResources().getConfiguration().orientation;
		// Example: a 1080x1920 display in landscape gives ViewWidth 1920 and ViewHeight 1080.
		int w = mWindowManager.getDefaultDisplay().getWidth();
		int h = mWindowManager.getDefaultDisplay().getHeight();
		if (mOri == Configuration.ORIENTATION_LANDSCAPE) {
			ViewWidth = Math.max(w, h);
			ViewHeight = Math.min(w, h);
		} else {
			ViewWidth = Math.min(w, h);
			ViewHeight = Math.max(w, h);
		}
	}

	@Override
	public synchronized void onStart(Bundle savedInstanceState) {
		// A window that is still showing is left as it is.
		if (bFinish) {
			initViewOrientation();
			addView();
		}
	}

	@Override
	public View findViewById(int resId) {
		return mView.findViewById(resId);
	}

	@Override
	public void startActivity(Intent intent) {
		// setFlags replaces any flags the caller set; NEW_TASK is needed to start an activity from
		// a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public boolean isFinish() {
		return bFinish;
	}

	@Override
	public void finish() {
		// The window object is kept and can be shown again through onStart.
		removeView();
	}

	@Override
	public Context getApplicationContext() {
		return mContext;
	}

	private void init() {
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mInflater = LayoutInflater.from(mContext);
		bFinish = false;
	}

	/**
	 * 获取状态栏高度、
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {

		int statusBarHeight = 0;
		try {
			// Reads the internal resource id by reflection; any failure is caught and the height
			// stays 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources()
					.getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	private void addView() {
		// bAdded keeps the same view from being added twice.
		if (mView != null && !bAdded) {
			synchronized (LOCK) {
				// Registered before adding, so orientation polling covers the new view.
				ScreenMonitor.getIns(getApplicationContext()).register(this);
				mWindowManager.addView(mView, getLayoutParams());
				bFinish = false;
				bAdded = true;
				invalidate();
			}
		}
	}

	private void invalidate() {

		// Redraws 400 ms after adding; mHandler is set in onCreate, so adding needs onCreate to
		// have run.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mView.invalidate();
			}
		}, 400L);
	}

	private void removeView() {
		if (mView != null && bAdded) {
			synchronized (LOCK) {
				// Unregistering stops orientation polling while no view is showing.
				ScreenMonitor.getIns(getApplicationContext()).unRegister();
				mWindowManager.removeView(mView);
				bFinish = true;
				bAdded = false;
			}
		}
	}

	protected void updateView() {
		// Does nothing unless the view is currently added.
		if (mView != null && bAdded) {
			synchronized (LOCK) {
				mWindowManager.updateViewLayout(mView, getLayoutParams());
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The default onBackPress returns false, so back is not consumed unless a subclass
			// overrides it.
			return onBackPress();
		}
		return false;
	}

	protected boolean onBackPress() {
		return false;
	}

	private WindowManager.LayoutParams getLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		// NOT_TOUCH_MODAL lets touches outside the view reach the windows behind it. The window
		// takes key focus, so keys reach it and not the locked app behind.
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Inside its own package the overlay follows the orientation of the activity behind it; in
		// any other package it is held in portrait.
		if (mContext.getPackageName().equals("com.zenlanor.privacysecurity")) {
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
		} else {
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// A format with alpha, so covers and backgrounds can be see-through.
		params.format = PixelFormat.RGBA_8888;
		params.width = ViewWidth;
		params.height = ViewHeight;
		return params;
	}

	@Override
	public void onConfigurationChanged(int orientation) {
		// The base class only removes the view, which also unregisters it; subclasses add a new
		// one.
		removeView();
	}

	@Override
	public int getOrientation() {
		return mOri;
	}

	//上报解锁成功状态
	public void UnlockSuccess(String pkgName) {
		// Calls unlock(String) on the monitor by name; every failure is swallowed and nothing is
		// reported.
		Class<?> cls = mMonitor.getClass();
		try {
			Method method = cls.getMethod("unlock", String.class);
			method.invoke(mMonitor,pkgName);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}
	
	//上报解锁错误
	public void UnlockFail(String pkgName) {
		// Calls detectFailed(String) by name; failures are swallowed.
		Class<?> cls = mMonitor.getClass();
		try {
			Method method = cls.getMethod("detectFailed", String.class);
			method.invoke(mMonitor,pkgName);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}
	
	//pin键入时检测密码
	public boolean checkPinPwd(String pwd) {
		boolean result = false;
		Class<?> cls = mPwdManager.getClass();
		try {
			Method method = cls.getMethod("checkPinPwd", String.class);
			// Any reflection failure leaves the result false, which reads as a wrong password.
			result = (Boolean) method.invoke(mPwdManager,pwd);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//pattern键入时检测密码
	public boolean checkPatternPwd(String pwd) {
		boolean result = false;
		Class<?> cls = mPwdManager.getClass();
		try {
			// The password manager's method for patterns is named checkNinePwd.
			Method method = cls.getMethod("checkNinePwd", String.class);
			result = (Boolean) method.invoke(mPwdManager,pwd);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 *检测主题背景是否更改
	 * 
	 * @param view
	 * @param defaultId
	 */
	protected  void setBackGround(View view, int defaultId) {
		// An applied theme package, an empty theme path or a missing file falls back to defaultId.
		String path = GlobPre.getIns(getApplicationContext()).getApplyCustomTheme();
		// The custom picture is used only when its path is set and no theme package is applied.
		if (TextUtils.isEmpty(path) || !GlobPre.getIns(getApplicationContext()).getCurrentThemePkgName().isEmpty()) {
			view.setBackgroundResource(defaultId);
		} else {
			try {
				FileInputStream in = new FileInputStream(new File(path));
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, null);
				in.close();
				BitmapDrawable d = new BitmapDrawable(bitmap);
				view.setBackgroundDrawable(d);
			} catch (IOException e) {
				// A file that can't be opened or read falls back to the default resource.
				view.setBackgroundResource(defaultId);
			}
		}
	}
}
