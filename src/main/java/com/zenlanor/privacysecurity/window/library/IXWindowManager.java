package com.zenlanor.privacysecurity.window.library;

import android.content.Intent;

/**
 * 窗口管理类
 * 
 */
public interface IXWindowManager {
	
	/** 显示一个窗口 */
	public void show(Intent intent, Class<?> window, Object monitor,Object pwdManager);
	
	/** 窗口是否已显示 */
	public boolean bShow();

	/** 延时移除当前window */
	public void remove();
	
	/** 清掉缓存的window */
	public void cleanCache();
}
