/*
 * A two-state lock switch built from a layout holding an "on" view and an "off" view. lock and
 * unlock only swap their visibility. onLock and onUnLock also animate: the outgoing view slides
 * and fades out while the incoming view slides in from the other side and fades in 80 ms later.
 * After the animations start, the final state comes from the flag set by setlock, so setlock must
 * be called first. The children exist only after onFinishInflate, so a button built in code
 * without inflation has null views.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mm.applock.R;

public class MyLockButton extends RelativeLayout{
	private View bt_on;
	private View bt_off;
	
	private boolean bLock;
	public void setlock(boolean lock) {
		bLock = lock;
	}
	
	public MyLockButton(Context context) {
		super(context);
	}

	public MyLockButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyLockButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflate(getContext(), R.layout.item_lock_btn, this);
		initView();
	}

	private void initView() {
		bt_on  = this.findViewById(R.id.iv_on);
		bt_off = this.findViewById(R.id.iv_off);
	}

	
	public void lock() {
		bt_on.setVisibility(VISIBLE);
		bt_off.setVisibility(INVISIBLE);
	}
	public void unlock() {
		bt_on.setVisibility(INVISIBLE);
		bt_off.setVisibility(VISIBLE);
	}

	public void onLock() {
		
		// The slide distance is 70% of the on view's height, for example 70 px for 100 px. The
		// height is 0 before layout, which gives no slide.
		float height = bt_on.getHeight() * 0.7f;
		
		// On lock, the off view moves down by the distance and the on view enters from above.
		startLockAnim(bt_off, height, bt_on, -height);

	}
	
	public void onUnLock() {
		float height = bt_on.getHeight() * 0.7f;
		startLockAnim(bt_on, -height, bt_off, height);
	}
	
	private void startLockAnim(View out, float outFrom, View in, float inFrom) {
		TranslateAnimation tIn = new TranslateAnimation(0, 0, inFrom, 0);
		tIn.setDuration(150);
		tIn.setStartOffset(80);
		tIn.setFillAfter(true);
		
		TranslateAnimation tOver = new TranslateAnimation(0, 0, 0, outFrom);
		tOver.setDuration(150);
		tIn.setFillAfter(true);
		
		AlphaAnimation aOver = new AlphaAnimation(1.0f, 0.0f);
		aOver.setDuration(300);
		aOver.setFillAfter(true);

		AlphaAnimation aIn = new AlphaAnimation(0.0f, 1.0f);
		aIn.setDuration(300);
		aIn.setStartOffset(80);
		aIn.setFillAfter(true);

		// true makes both child animations share the set's interpolator.
		AnimationSet aniSetIn = new AnimationSet(true);
		aniSetIn.addAnimation(tIn);
		aniSetIn.addAnimation(aIn);
		
		AnimationSet aniSetOut = new AnimationSet(true);
		aniSetOut.addAnimation(tOver);
		aniSetOut.addAnimation(aOver);
		
		out.startAnimation(aniSetOut);
		in.startAnimation(aniSetIn);
		
		
		// Visibility switches as soon as the animations start; the alpha fill keeps the outgoing
		// view faded afterwards.
		if(bLock) {
			lock();
		} else {
			unlock();
		}
	}

}
