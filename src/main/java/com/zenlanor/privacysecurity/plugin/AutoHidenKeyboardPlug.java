/*
 * Hides the soft keyboard once per touch gesture: the first ACTION_DOWN asks the input method
 * service to hide it for the given window, and ACTION_UP rearms the flag so the next press hides
 * it again.
 */
package com.zenlanor.privacysecurity.plugin;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;

/**
 *@Description:自动隐藏键盘
 */
public class AutoHidenKeyboardPlug {
	// 输入法管理者对象
	private InputMethodManager imm = (InputMethodManager) PrivacySecurityApplication
			.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
	// 是否关闭了软键盘
	private boolean hidenSoftInput;

	public void onDispatchTouchEvent(MotionEvent ev, IBinder windowToken) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下触摸屏幕时
			// The flag keeps repeated ACTION_DOWN events within one gesture from sending the hide
			// request again.
			if (!hidenSoftInput) {
				// 隐藏软键盘
				imm.hideSoftInputFromWindow(windowToken, 0);
				// 软键盘已经被关闭
				hidenSoftInput = true;
			}
			break;
		case MotionEvent.ACTION_UP:// 当手指离开屏幕的一瞬间
			hidenSoftInput = false;
			break;
		}
	}
}
