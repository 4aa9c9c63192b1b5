/*
 * Declares the Activity-style lifecycle, view and launch calls that BaseCYActivity forwards to a
 * host Activity, plus a boolean setter stored in bManager.
 */
package com.zenlanor.privacysecurity.cyactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 所有的接口与原生Android Activity 中的接口类似
 */
public interface ICYActivity {
	void onCreate(Bundle savedInstanceState);	
	
	View findViewById(int id);
	
	Context getApplicationContext();
	
	void onDestroy();
	
	void onBackPressed();
	
	void startActivity(Intent intent);
	
	void startService(Intent intent);
	
	void setIsCacheManager(boolean bmanage);
}
