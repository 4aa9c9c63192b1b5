/*
 * Lets the user try the fake force-close disguise. A click-then-long-press on the marked area is
 * confirmed with a vibration and a toast, recorded in GlobPre, and followed by a continue button
 * that slides in. Tapping continue saves the force-close disguise type and closes the screen. Each
 * exit route logs how long the screen has been open, measured from onStart.
 */
package com.zenlanor.privacysecurity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenlanor.privacysecurity.gesture.TouchEventStrategy;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;

public class DisguiseFcActivity extends SherlockActivity implements View.OnClickListener{
	
	private TextView mclickTrueBt;
	private TextView mContinue;
	
	/**
	 * Set in onStart and reset to 0 in onStop. Each timing sent is the current time minus this
	 * value, so a screen started at 10000 ms and left at 14500 ms reports 4500 ms.
	 */
	private long startTime;
	
	private Vibrator vibrator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disg_exception_exit);
		vibrator = (Vibrator) this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		initView();
	}
	
	private void initView(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle(R.string.disg_fc);
		mclickTrueBt = (TextView) findViewById(R.id.click_area_exce);
		mContinue = (TextView) findViewById(R.id.tv_continue);
		
		findViewById(R.id.tv_disg_tip).setVisibility(View.VISIBLE);
		setExceptionTouchListener();
		setViewListener();
		
	}
	
	private void setViewListener(){
		mContinue.setOnClickListener(this);
	}
	
	/**
	 * 异常退出视图相关
	 */
	private void setExceptionTouchListener(){
		TouchEventStrategy exceptionTouch = new TouchEventStrategy(mclickTrueBt);
		// onFinish fires when its gesture completes on the click area.
		exceptionTouch.setStrategy(TouchEventStrategy.CLICK_LONGPRESS);
		exceptionTouch.setOnTouchStrategyListener(new TouchEventStrategy.OnTouchStrategyListener() {
			@Override
			public void onInterrupts() {
				
			}
			
			@Override
			public void onFinish() {
				// The pattern waits 100 ms and then vibrates for 100 ms; repeat index -1 plays it
				// once.
				final long[] pattern = {100, 100};
                vibrator.vibrate(pattern, -1);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.succeed), Toast.LENGTH_SHORT).show();
				GlobPre.getIns(getApplicationContext()).setWatchExceAnim(true);
				showContinue();
			}
		});
		mclickTrueBt.setOnTouchListener(exceptionTouch);
	}
	
	private void showContinue(){
		// Slides the button from 200 px below its place up into it over 700 ms, pulling back
		// briefly at the start and overshooting at the end. fillAfter keeps the final position.
		TranslateAnimation animation = new TranslateAnimation(0f, 0f,
				200f, 0);
		animation.setDuration(700);//设置动画持续时间
	    animation.setFillAfter(true);
		AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
		animation.setInterpolator(interpolator);
		mContinue.startAnimation(animation);
		mContinue.setVisibility(View.VISIBLE);
	}
	
	private void hideContinue(){
		// Reverse of showContinue: moves the button 200 px down over 700 ms, and fillAfter leaves
		// it drawn there.
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0,
				200f);
		animation.setDuration(700);//设置动画持续时间
	    animation.setFillAfter(true);
		AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
		animation.setInterpolator(interpolator);
		mContinue.startAnimation(animation);
		mContinue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_continue:
			GaHelper.sendUserTimings(DisguiseFcActivity.this, "Chameleon", "Time when Chameleon is appled", "Force close", System.currentTimeMillis() - startTime);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.applicd), Toast.LENGTH_SHORT).show();
			// The disguise type is saved only through the continue button; back and home leave it
			// unchanged.
			GlobPre.getIns(getApplicationContext()).setDisguiseType(GlobPre.DISGUISE_TYPE_EXCEPTIONEXIT);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up button logs the timing and finishes without saving the disguise type.
		if(item.getItemId()==android.R.id.home){
			GaHelper.sendUserTimings(DisguiseFcActivity.this, "Chameleon", "Time when Chameleon is appled", "Force close", System.currentTimeMillis() - startTime);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only logs the timing here; the key still goes to the superclass, which performs the
		// back action.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			GaHelper.sendUserTimings(DisguiseFcActivity.this, "Chameleon", "Time when Chameleon is appled", "Force close", System.currentTimeMillis() - startTime);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resetting on every start means the timing covers only the latest visible period, not
		// time spent in the background.
		startTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		startTime = 0;
	}
}
