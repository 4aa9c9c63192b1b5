/*
 * Shows a PIN pad as an overlay window over a locked app, optionally behind a cover (a fake
 * exception dialog or a fingerprint prompt) that must be touched before the pad appears. The
 * window manager builds it and calls onCreate once with the intent extras; later shows of the same
 * window go through onStart, which drops the previous app's cover and builds a new one. A correct
 * PIN tells MonitorImpl to unlock the package and removes the window 100 ms later, a wrong one
 * reports a failure, and the return button goes to the home screen. A rotation rebuilds the whole
 * view tree through onConfigurationChanged.
 */
package com.zenlanor.privacysecurity.window;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.privacysecurity.gesture.TouchEventStrategy;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.window.library.XWindowImpl;
import com.mm.applock.R;
import com.mm.applock.cmview.CheckPinView;

public class PinUnlockWindow extends XWindowImpl {
	
	
	/**
	 * Extras key for the locked package; the app name uses the literal key "appName".
	 */
	public static final String INTENT_PKGNAME = "pkgname";

	/**
	 * Package this window guards, reread from the extras on every create and start, and passed to
	 * MonitorImpl on unlock or failure.
	 */
	public  String mPkgName;
	public  String mAppName;// app应用的名字

	/** 标识=200 指纹解锁 =100运营商解锁窗口 =300 不显示遮罩 */
	private int disguiseType;
	/** 遮罩View */
	private RelativeLayout rl_unlock_disguise;
	/** 指纹遮罩View */
	private RelativeLayout ll_fingerprint;
	/** 运营商遮罩View */
	private RelativeLayout rl_exception_exit;

	/**
	 * Separate from the base class's field of the same name; this one only delays the unlock.
	 */
	private  Handler mHandler ;
	
	public PinUnlockWindow(Context context, Object monitor, Object pwdManager) {
		super(context, monitor, pwdManager);
		// Bound to the main looper, so the delayed unlock and finish run on the UI thread that
		// owns the view.
		mHandler = new Handler(context.getMainLooper());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first: it sets up the window manager and inflater that setContentView needs.
		super.onCreate(savedInstanceState);
		// Inflates the layout and adds it to the screen at once.
		setContentView(R.layout.activity_pin_unlock);
		initView();
		// The bundle is the intent extras and must not be null; a missing key leaves the name
		// null.
		mPkgName = savedInstanceState.getString(INTENT_PKGNAME);
		mAppName = savedInstanceState.getString("appName");
		// Runs after the names are read, because the exception cover shows mAppName.
		initDisguiseView();
	}

	@Override
	public synchronized void onStart(Bundle savedInstanceState) {
		// Adds the view back only if the window was finished before.
		super.onStart(savedInstanceState);
		((CheckPinView) mView.findViewById(R.id.pin_view)).reset();
		// A stored height of 0 gives 30 px of bottom padding; a stored 96 gives 96.
		int decorHigth = GlobPre.getIns(mContext).getDecorHigth();
		mView.findViewById(R.id.pin_view).findViewById(R.id.rl_item_pin_btns)
				.setPadding(0, 0, 0, decorHigth == 0 ? 30 : decorHigth);
		mPkgName = savedInstanceState.getString(INTENT_PKGNAME);
		mAppName = savedInstanceState.getString("appName");
		// The last app's cover goes, and the PIN pad shows again, so initDisguiseView covers this
		// app afresh.
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		// Child 0 is the PIN layout and child 1 the cover that initDisguiseView appends.
		if (parent.getChildCount() > 1) {
			parent.removeViewAt(1);
		}
		// The exception and fingerprint covers hide the PIN layout, so it is shown again before a
		// new cover is chosen.
		findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);
		initDisguiseView();
	}

	private void initView() {
		((CheckPinView) mView.findViewById(R.id.pin_view))
				.setUnlockListener(new CheckPinView.UlockOkListener() {

					@Override
					public void onUnlockOk() {
						// The unlock and window removal wait 100 ms after a correct PIN.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								MonitorImpl.getIns().unlock(mPkgName);
								finish();
							}
						}, 100);
					}

					@Override
					public void onUnlockFail() {
						// The window stays up after a wrong entry.
						MonitorImpl.getIns().detectFailed(mPkgName);
					}

					@Override
					public void onRtnClick() {
						// Only the home screen opens; this window is not finished.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void initViewOrientation() {
		super.initViewOrientation();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/** 初始化遮罩页面 */
	private void initDisguiseView() {
		// The applied custom theme's picture (else the default colour) behind the lock.
		setBackGround(findViewById(R.id.parent_layout), R.color.action_bar_bg_color);
		// Read on every build, so a changed setting applies at the next show.
		disguiseType = GlobPre.getIns(getApplicationContext())
				.getDisguiseType();
		// With no cover set, nothing is inflated and the PIN pad shows at once.
		if (disguiseType != GlobPre.DISGUISE_TYPE_NONE) {
			ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
			// More than one child means the cover is already in this view tree. This stops
			// it being added twice; onStart drops the last app's cover first. After a rotation
			// mView is rebuilt, so the cover is added again.
			if (parent.getChildCount() <= 1) {
				View view = View
						.inflate(mContext, R.layout.activity_unlock_disguise,
								null);
				parent.addView(view);

				// These lookups search the whole tree under mView, which now holds the cover.
				rl_unlock_disguise = (RelativeLayout) findViewById(R.id.rl_unlock_disguise);
				ll_fingerprint = (RelativeLayout) findViewById(R.id.rl_fingerprint);
				rl_exception_exit = (RelativeLayout) findViewById(R.id.rl_exception_exit);
				
				// 实例触屏事件的监听类
				TouchEventStrategy fingerTouch = new TouchEventStrategy(
						ll_fingerprint);
				fingerTouch
						.setStrategy(TouchEventStrategy.CLICK_LONGPRESS);
				// The listener decides what a finished or broken touch does; see the inner
				// classes.
				fingerTouch.setOnTouchStrategyListener(new MyFingerprintingTouchListener());

				TouchEventStrategy exceTouch = new TouchEventStrategy(
						ll_fingerprint);
				exceTouch
						.setStrategy(TouchEventStrategy.CLICK_LONGPRESS);
				exceTouch.setOnTouchStrategyListener(new MyExceTouchListener());

				// The exception and fingerprint cases hide parent_layout until the cover's listener
				// calls onFinish, which shows it again.
				switch (disguiseType) {
				case GlobPre.DISGUISE_TYPE_EXCEPTIONEXIT://运营商解锁
					
					rl_unlock_disguise.setVisibility(View.VISIBLE);
					ll_fingerprint.setVisibility(View.GONE);
					rl_exception_exit.setVisibility(View.VISIBLE);					
					TextView tv_title = (TextView) findViewById(R.id.disg_exception_packagename);
					tv_title.setText(mContext.getString(
							R.string.exce_dialog_text_end, mAppName));
					TextView click_area_exce = (TextView) findViewById(R.id.click_area_exce);
					click_area_exce.setText(R.string.sure);
					// The confirm text of the fake dialog gets the exception listener.
					click_area_exce.setOnTouchListener(exceTouch);					
					findViewById(R.id.rl_exception_exit).setBackgroundColor(
							mContext.getResources().getColor(
									R.color.transparent_color));
					// Black behind the fake dialog until onFinish puts the theme colour back.
					findViewById(R.id.parent).setBackgroundColor(
							mContext.getResources().getColor(
									R.color.black_color));
					// Hides the PIN pad behind the cover until the cover's listener runs onFinish.
					findViewById(R.id.parent_layout).setVisibility(View.GONE);
					break;
					
				case GlobPre.DISGUISE_TYPE_FINGER_PRINTING://指纹解锁
					rl_unlock_disguise.setVisibility(View.VISIBLE);
					rl_exception_exit.setVisibility(View.GONE);
					ll_fingerprint.setVisibility(View.VISIBLE);
					View click_area_finger = findViewById(R.id.iv_finger_press);
					// The fingerprint icon is the touch target for this cover.
					click_area_finger.setOnTouchListener(fingerTouch);
				
					findViewById(R.id.parent).setBackgroundColor(
							mContext.getResources().getColor(R.color.mian_bg));

					findViewById(R.id.parent_layout).setVisibility(View.GONE);
					break;
				case GlobPre.DISGUISE_TYPE_NONE:

					rl_unlock_disguise.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}

		}
	}

	@Override
	public void onConfigurationChanged(int orientation) {
		// The base call removes the old view and stops orientation polling; the new tree is then
		// inflated and added for the new orientation.
		super.onConfigurationChanged(orientation);
		setContentView(R.layout.activity_pin_unlock);
		initView();
		// The new parent has a single child, so the cover is added again.
		initDisguiseView();
	}

	/**
	 * 运营商解锁监听
	 */
	class MyExceTouchListener implements TouchEventStrategy.OnTouchStrategyListener {

		@Override
		public void onFinish() {
			// 遮罩操作完成，显示密码界面
			rl_unlock_disguise.setVisibility(View.GONE);
			// Gives a short buzz when the cover is passed.
			Vibrator vibrator = (Vibrator) getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Waits 100 ms, then vibrates 100 ms; the -1 means no repeat.
			long[] pattern = { 100, 100 };
			vibrator.vibrate(pattern, -1);
			findViewById(R.id.parent).setBackgroundColor(
					mContext.getResources()
							.getColor(R.color.action_bar_bg_color));
			// Shows the PIN pad that initDisguiseView hid.
			findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);      
		}

		@Override
		public void onInterrupts() {
			
			// Leaves for the home screen with the cover still in place.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	/**
	 * 指纹解锁监听
	 */
	class MyFingerprintingTouchListener implements TouchEventStrategy.OnTouchStrategyListener {

		@Override
		public void onFinish() {

			// 指纹遮罩操作完成，显示密码界面
			rl_unlock_disguise.setVisibility(View.GONE);
			Vibrator vibrator = (Vibrator) getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);

			long[] pattern = { 100, 100 };
			vibrator.vibrate(pattern, -1);

			findViewById(R.id.parent).setBackgroundColor(
					mContext.getResources()
							.getColor(R.color.action_bar_bg_color));
			// Shows the PIN pad that initDisguiseView hid.
			findViewById(R.id.parent_layout).setVisibility(View.VISIBLE);
		}

		@Override
		public void onInterrupts() {

		}
	}
	
	

}
