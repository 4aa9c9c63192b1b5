/*
 * Base activity that turns on a translucent status bar and lets subclasses move a view below it,
 * with a tinted bar behind.
 */
package com.zenlanor.privacysecurity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zenlanor.privacysecurity.utils.SystemBarTintManager;
import com.mm.applock.R;

public class BaseActivity extends SherlockFragmentActivity {
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		// 设置状态栏透明  
	    Window window = getWindow();  
	    // Set before super.onCreate so the window flag is already in place when the activity's
	    // content is created.
	    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	    super.onCreate(savedInstanceState);  
	}
	
	public void setPadding(View view){
		// 给状态栏着色，并为视图留出状态栏的高度
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	        // 创建状态栏的管理实例  
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);  
	        // 激活状态栏设置  
	        tintManager.setStatusBarTintEnabled(true);  
	        // 设置一个颜色给系统栏  
	        tintManager.setStatusBarTintResource(R.color.action_bar_bg_color);  
	        // The top padding equals the status-bar inset the tint manager reports, so the view's
	        // content starts below the bar. Below KitKat, or with a null view, nothing changes.
	        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
	        view.setPadding(0, config.getPixelInsetTop(true), 0, 0);
	    }
	}
}
