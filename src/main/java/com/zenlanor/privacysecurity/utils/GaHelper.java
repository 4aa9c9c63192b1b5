/*
 * Thin static wrappers over the Google Analytics EasyTracker, holding the event category names
 * used across the app. onStart and onStop must be paired with an activity's own lifecycle calls so
 * activity tracking starts and stops, while sendScrean, sendEvent and sendUserTimings each fetch
 * the tracker from the given context and send one hit.
 */
package com.zenlanor.privacysecurity.utils;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GaHelper {
	public static final String CATEGORY_APP_LOCK = "App Lock";
	public static final String CATEGORY_CHAMELEON = "Chameleon";
	public static final String CATEGORY_LOCK_SCREEN = "Lock screen";
	public static final String CATEGORY_SIDE_NAV = "Side nav";
	public static final String CATEGORY_WIDGET = "Widget";
	public static final String CATEGORY_EXPLORE = "Explore";
	public static final String CATEGORY_ABOUT = "About";
	public static final String CATEGORY_SETTINGS = "Settings";
	public static final String CATEGORY_CLEAR_DATA = "Clear data";
	public static final String CATEGORY_SCREEN_IS_STARTED="Screen is started";

	public static final String CATEGORY_ACTIVE_USERS = "Active users";
	public static final String CATEGORY_NEW_USERS = "New users";
	public static final String CATEGORY_AB_testing = "A/B testing";
	
	public static final String CATEGORY_TUTORIALS_SHARE_CARD = "Tutorials - \"Share with your friends\" card";
	public static final String CATEGORY_TUTORIALS_LOVE_APP_CARD = "Tutorials - \"Love App Lock\" card";
	public static final String CATEGORY_TUTORIALS_PHOTO_CARD = "Tutorials - card on Photo Vault";
	public static final String CATEGORY_TUTORIALS_CHAMELEON_CARD = "Tutorials - card on Chameleon";
	

	/**
	 * Call from the activity's onStart and pair with onStop below from its onStop.
	 */
	public static void onStart(Activity act) {
		EasyTracker easyTracker = EasyTracker.getInstance(act);
		easyTracker.activityStart(act);
	}

	public static void onStop(Activity act) {
		EasyTracker easyTracker = EasyTracker.getInstance(act);
		easyTracker.activityStop(act);
	}

	/**
	 * 以屏幕名称发出信息
	 * 
	 * @param cxt
	 * @param screanName
	 */
	public static void sendScrean(Context cxt, String screanName) {
		// The screen name is set on the tracker itself, so later hits from the same tracker also
		// carry it until it is changed.
		Tracker t = EasyTracker.getInstance(cxt);
		// screen name field
		t.set("&cd", screanName);
		t.send(MapBuilder.createAppView().build());
	}

	/**
	 * 以事件的分类发出信息
	 * 
	 * @param category
	 * @param label
	 */
	public static void sendEvent(Context ctx, String category, String action,
			String label, Long value) {
		Tracker t = EasyTracker.getInstance(ctx);
		// value may be null, as UpgradeExecutor passes, which sends the event without a numeric
		// value.
		t.send(MapBuilder.createEvent(category, action, label, value)
				.build());
	}
	
	/**
	 * sendUserTimings发出自己定义的定时信息，比如：图片加载或程序运行活动水平的时间等
	 * @param ctx
	 * @param timingCatory
	 * @param timingName
	 * @param timingLabel
	 * @param timingValue
	 */
	public static void sendUserTimings(Context ctx,String timingCatory,String timingName,String timingLabel,long timingValue){
		Tracker t = EasyTracker.getInstance(ctx);
		// MapBuilder.createTiming takes the interval before the name, so the parameters are
		// reordered here.
		t.send(MapBuilder
			    .createTiming(timingCatory,   // Timing category (required)
			                  timingValue,       // Timing interval in milliseconds (required)
			                  timingName,  // Timing name
			                  timingLabel)          // Timing label
			    .build());
	}
}
