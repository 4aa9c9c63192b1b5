/*
 * Home-screen toggle widget for the app lock. It draws an on or off layout from the stored lock
 * state and password settings, and each tap sends one of two broadcasts back to this provider.
 * onReceive handles those broadcasts: it either flips the lock state in GlobPre or opens
 * WidgetPwdActivity, and then redraws every instance so the picture follows the stored state.
 * onEnabled and onDisabled record in GlobPre whether any instance is on the home screen.
 */
package com.zenlanor.privacysecurity.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenlanor.privacysecurity.WidgetPwdActivity;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;

public class WidgetProvider extends AppWidgetProvider {
	private static final String INTENT_ACTION_CLICK = "com.zenlanor.privacysecurity.WIDGET_CLICK";

	/**
	 * Sent by a tap on the off layout; onReceive flips the stored lock state when it arrives.
	 */
	public static final String INTENT_ACTION_CHANGE = "com.zenlanor.privacysecurity.WIDGET_CHANGE";
	private int id = 397876;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Every id in the batch gets the same views, since the layout depends only on shared
		// stored state.
		RemoteViews rv = getRemoteViews(context);
		appWidgetManager.updateAppWidget(appWidgetIds, rv);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// Read before any change, so isOpen holds the old state: when it is true the lock is being
		// turned off, which is why the event label is "disabled" and the stopped toast shows.
		boolean isOpen = getCurrentToggleState(context);

		if (INTENT_ACTION_CHANGE.equals(intent.getAction())) {
			GaHelper.sendEvent(context, "Widget", "App lock state switches", isOpen ? "disabled" : "enabled", null);
			if (isOpen) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.toast_app_is_stopped), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.toast_app_is_running),
						Toast.LENGTH_SHORT).show();
			}
			setToggleState(context, !isOpen);
		} else if (INTENT_ACTION_CLICK.equals(intent.getAction())) {
			// A tap on the on layout asks for the password only while the lock is still open; if
			// the state changed after drawing, the tap just leads to a redraw.
			if (isOpen) {
				Intent in = new Intent(context, WidgetPwdActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(in);
			}
		}

		// Runs for every broadcast, including the standard widget ones that super.onReceive
		// already passes to onUpdate, so all instances of this provider are redrawn from the state
		// just stored.
		ComponentName cn = new ComponentName(context, WidgetProvider.class);
		RemoteViews rv = getRemoteViews(context);
		AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);
	}

	private RemoteViews getRemoteViews(Context context) {
		boolean isOpen = getCurrentToggleState(context);

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_toggle);
		// An open lock with no PIN and no pattern still gets the off layout and the change
		// broadcast; for example, open with both passwords empty, a tap turns the lock off instead
		// of asking for a password.
		if (isOpen && havePwd(context)) {
			// 开启且有密码
			RemoteViews rvOn = new RemoteViews(context.getPackageName(),
					R.layout.widget_toggle_on);
			rv.removeAllViews(R.id.widget_anim);
			Intent intentClick = new Intent(INTENT_ACTION_CLICK);
			// Both branches use request code 0, but their different actions keep the two pending
			// broadcasts apart.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, 0);
			rv.setOnClickPendingIntent(R.id.widget_anim, pendingIntent);
			rv.addView(R.id.widget_anim, rvOn);
		} else {
			// 关闭或者无密码
			RemoteViews rvOff = new RemoteViews(context.getPackageName(),
					R.layout.widget_toggle_off);
			rv.removeAllViews(R.id.widget_anim);
			Intent intentClick = new Intent(INTENT_ACTION_CHANGE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, 0);
			rv.setOnClickPendingIntent(R.id.widget_anim, pendingIntent);
			rv.addView(R.id.widget_anim, rvOff);
		}
		return rv;
	}

	private boolean getCurrentToggleState(Context context) {
		return GlobPre.getIns(context).bApplockOpen();
	}

	private void setToggleState(Context context, boolean open) {
		GlobPre.getIns(context).setApplockOpen(open);
	}

	/**
	 * True when either a PIN or a pattern is stored; null and empty both count as absent.
	 */
	private boolean havePwd(Context context) {
		return !TextUtils.isEmpty(GlobPre.getIns(context).getPinPwd())
				|| !TextUtils.isEmpty(GlobPre.getIns(context).getPatternPwd());
	}

	@Override
	public void onEnabled(Context context) {
		// Runs when the first instance is placed, and onDisabled runs when the last one is
		// removed, so the flag tracks whether any instance exists.
		super.onEnabled(context);
		GlobPre.getIns(context).setWidgetEnable(true);
		GaHelper.sendEvent(context, "Widget", "Added to home screen", null, null);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		GlobPre.getIns(context).setWidgetEnable(false);
		GaHelper.sendEvent(context, "Widget", "Deleted from home screen", null, null);
	}
}
