/*
 * Declares an activity-style contract for a window drawn over other apps: creation and start with
 * a state bundle, content and view lookup, starting activities, finishing, the application
 * context, and orientation changes. All behaviour lives in the implementations.
 */
package com.zenlanor.privacysecurity.window.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A window drawn over other apps, with an activity-like life cycle.
 */
public interface IXWindow {

	public void onCreate(Bundle savedInstanceState);

	public void setContentView(int resId);

	public void onStart(Bundle savedInstanceState);

	public View findViewById(int resId);

	public void startActivity(Intent intent);

	public boolean isFinish();

	public void finish();

	public Context getApplicationContext();

	public void onConfigurationChanged(int orientation);

	public int getOrientation();
}
