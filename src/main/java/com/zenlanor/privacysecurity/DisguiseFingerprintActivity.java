/*
 * Lets the user practise the fingerprint disguise before choosing it. A TouchEventStrategy on the
 * fingerprint image waits for the CLICK_LONGPRESS gesture. When the gesture finishes, the phone
 * vibrates, a toast confirms, a GlobPre flag is stored and the Continue button slides in. Continue
 * stores DISGUISE_TYPE_FINGER_PRINTING and closes the screen. Continue, the up button and the back
 * key all report, through GaHelper, the time since the last onStart.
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

/**
 * Practice of the fingerprint disguise: the same tap-then-press on the fingerprint as on the lock
 * window's cover. Continue applies the disguise.
 */
public class DisguiseFingerprintActivity extends SherlockActivity implements View.OnClickListener{
	
	private TextView mContinue;
	
	/**
	 * Set in onStart, so the reported time counts from when the screen last became visible, not
	 * from its creation.
	 */
	private long startTime;
	
	private Vibrator vibrator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disg_fingerprint_practice);
		vibrator = (Vibrator) this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		initView();
	}
	
	private void initView(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
		getSupportActionBar().setTitle(R.string.disg_fingerprint);
		mContinue = (TextView) findViewById(R.id.tv_continue);
		mContinue.setOnClickListener(this);
		setFingerprintTouchListener();
	}
	
	private void setFingerprintTouchListener(){
		View fingerPress = findViewById(R.id.iv_finger_press);
		TouchEventStrategy fingerTouch = new TouchEventStrategy(fingerPress);
		// The strategy decides when the tap-then-press is complete and only then calls onFinish.
		fingerTouch.setStrategy(TouchEventStrategy.CLICK_LONGPRESS);
		fingerTouch.setOnTouchStrategyListener(new TouchEventStrategy.OnTouchStrategyListener() {
			@Override
			public void onInterrupts() {
				
			}
			
			@Override
			public void onFinish() {
				// The pattern is a 100 ms wait, then 100 ms of vibration; a repeat index of -1
				// plays it once.
				final long[] pattern = {100, 100};
				vibrator.vibrate(pattern, -1);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.succeed), Toast.LENGTH_SHORT).show();
				// Stored as soon as the practice succeeds, so it is kept even if the user leaves
				// without pressing Continue.
				GlobPre.getIns(getApplicationContext()).setWatchFingerPrintingAnim(true);
				showContinue();
			}
		});
		fingerPress.setOnTouchListener(fingerTouch);
	}
	
	private void showContinue(){
		// Slides up from 200 px below its place with an overshoot; fillAfter keeps it at the end
		// position.
		TranslateAnimation animation = new TranslateAnimation(0f, 0f,
				200f, 0);
		animation.setDuration(700);
		animation.setFillAfter(true);
		animation.setInterpolator(new AnticipateOvershootInterpolator());
		mContinue.startAnimation(animation);
		// Visibility is set as the animation starts, so the button appears already moving.
		mContinue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_continue:
			// The time is reported before the disguise type is stored.
			GaHelper.sendUserTimings(DisguiseFingerprintActivity.this, "Chameleon", "Time when Chameleon is appled", "Fingerprint", System.currentTimeMillis() - startTime);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.applicd), Toast.LENGTH_SHORT).show();
			// Only this button changes the disguise type; leaving by up or back keeps the previous
			// one.
			GlobPre.getIns(getApplicationContext()).setDisguiseType(GlobPre.DISGUISE_TYPE_FINGER_PRINTING);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			GaHelper.sendUserTimings(DisguiseFingerprintActivity.this, "Chameleon", "Time when Chameleon is appled", "Fingerprint", System.currentTimeMillis() - startTime);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only reports the time; the key itself still closes the screen through the default
			// handling below.
			GaHelper.sendUserTimings(DisguiseFingerprintActivity.this, "Chameleon", "Time when Chameleon is appled", "Fingerprint", System.currentTimeMillis() - startTime);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		startTime = System.currentTimeMillis();
	}
}
