/*
 * Wraps a host Activity and forwards common Activity calls to it, so a plain object can act like
 * an Activity. Most forwarding methods first check mContext and return a fallback when it is null:
 * null, true for isFinishing, or an empty Intent. onDestroy clears that reference, so calls made
 * after it take these fallbacks. onCreate and onStop are empty here.
 */
package com.zenlanor.privacysecurity.cyactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**
 * 基础Activity，封装原生Activity功能
 */
public class BaseCYActivity implements ICYActivity {

	/**
	 * The wrapped Activity, set in the constructor and set to null by onDestroy.
	 */
	public Activity mContext;
	
	public boolean bManager = false;
	
	public BaseCYActivity(Activity context) {
		this.mContext = context;
	}

	public void onCreate(Bundle savedInstanceState) {
	}
	
	public View findViewById(int id){
		if(mContext == null) return null;
		return mContext.findViewById(id);
	}
	
	public Context getApplicationContext(){
		if(mContext == null) return null;
		return mContext.getApplicationContext();
	}
	
	public void setContentView(View view){
		if(mContext != null){
			mContext.setContentView(view);
		}
	}
	
	public void setContentView(int layoutResID){
		if(mContext != null){
			mContext.setContentView(layoutResID);
		}
	}
	
	public void finish(){
		if(mContext != null){
			mContext.finish();
		}
	}
	
	
	public boolean isFinishing(){
		// With no host left, the wrapper counts as finishing, so callers checking this stop work
		// after onDestroy.
		if(mContext == null) return true;
		return mContext.isFinishing();
	}
	
	public void onStop() {
	}
	
	public Intent getIntent(){
		if(mContext == null) return new Intent();
		return mContext.getIntent();
	}
	
	public PackageManager getPackageManager(){
		if(mContext == null) return null;
		// Reaches the PackageManager through the application context, not the Activity itself.
		return mContext.getApplicationContext().getPackageManager();
	}
	
	/**
	 * Back does not finish the host. It launches the home screen instead, which leaves this task
	 * running in the background.
	 */
	public void onBackPressed(){
		   Intent home = new Intent(Intent.ACTION_MAIN);
		   home.addCategory(Intent.CATEGORY_HOME);
		   home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(home);
	}
	
	public void startActivity(Intent intent){
		if(intent != null){
			mContext.startActivity(intent);
		}
	}
	
	public void startService(Intent intent){
		if(intent != null){
			mContext.startService(intent);
		}
	}
	

	public static Drawable convertBitmap2Drawable(Bitmap bitmap){
		BitmapDrawable bd= new BitmapDrawable(bitmap);
		//因为BtimapDrawable是Drawable的子类，最终直接使用bd对象即可。
		return bd;
	}
	@Override
	public void onDestroy() {
		// Dropping the reference lets the Activity be collected. Later forwarding calls then
		// return their null fallbacks.
		mContext = null;
	}
	@Override
	public void setIsCacheManager(boolean bmanage) {
		// The flag is only stored here; nothing in this class reads it.
		bManager = bmanage;
	}
	
}
