/*
 * A PIN keypad key that shows either a label or an icon, with two overlay images animated on
 * touch. On press, the text turns bold and takes the pressed color, and the alpha overlay fades
 * in. A delayed runnable starts the scale overlay if the key is still held after 400 ms. On
 * release, the text is restored and bUp is set. Presses over 350 ms fade the overlays out at once;
 * shorter ones leave that to the alpha animation's end listener. bUp, bStartScale and startTime
 * are shared by the touch handler, the runnable and that listener.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.applock.R;

public class PinBtnEnterView extends RelativeLayout implements View.OnTouchListener {
	
	/**
	 * Set on release and cleared by startUpAnim; the runnable checks it so a released key never
	 * starts the scale overlay.
	 */
	boolean bUp = false;
	/**
	 * Records whether the scale overlay was animated, so startUpAnim fades it out only in that
	 * case.
	 */
	boolean bStartScale = false;
	long startTime = 0;
	
	/**
	 * Used only to post and remove the delayed runnable.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	MRunnable runnable;
	
	class MRunnable implements Runnable {

		@Override
		public void run() {
			if(!bUp) {
				startEnterAnimScale();
			}
		}
		
	}

	private TextView tv_number;
	private ImageView iv_scale;
	private ImageView iv_alpha;
	private ImageView iv_ic;


	private String text;
	private int src;
	private int bg;
	private int text_color;

	private Context context;

	public PinBtnEnterView(Context context) {
		super(context);
		this.context = context;
	}

	public PinBtnEnterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Other constructors leave these at 0.
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.PinBtnEnterView);
		text = array.getString(R.styleable.PinBtnEnterView_keyLabel);
		src = array.getResourceId(R.styleable.PinBtnEnterView_keyLabelIcon,0);
		// Without attributes the key uses the white selector background and white text.
		bg = array.getResourceId(R.styleable.PinBtnEnterView_keyLabelBg,R.drawable.pin_btn_enter_white_selector);
		text_color = array.getResourceId(R.styleable.PinBtnEnterView_keyLabelTxtColor,R.color.white);
	}

	public PinBtnEnterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflate(getContext(), R.layout.pin_btn_enter_view, this);
		initView();
	}

	private void initView() {
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number.setTextColor(getContext().getResources().getColor(text_color));
		iv_ic = (ImageView) findViewById(R.id.iv_ic);
		iv_alpha = (ImageView) findViewById(R.id.iv_alpha);
		iv_scale = (ImageView) findViewById(R.id.iv_scale);
		// Presses reach onTouch, which lights the key and hands the event on for the click.
		setOnTouchListener(this);
		// A label icon replaces the text. INVISIBLE rather than GONE keeps the text's layout
		// space, and both views get the same background.
		if(src==0){
			tv_number.setText(text);
		}else{
			tv_number.setVisibility(INVISIBLE);
			iv_ic.setImageResource(src);
		}
		tv_number.setBackgroundResource(bg);
		iv_ic.setBackgroundResource(bg);
		runnable = new MRunnable();
	}
	
	/**
	 * Fades out the overlays and leaves them INVISIBLE once the animation ends, then resets both
	 * flags for the next press.
	 */
	public void startUpAnim() {
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.pinbtn_up_alpha);
		if(bStartScale) {
			iv_scale.startAnimation(anim);
			iv_scale.setVisibility(View.INVISIBLE);
		}
		iv_alpha.startAnimation(anim);
		iv_alpha.setVisibility(View.INVISIBLE);
		
		bStartScale = false;
		bUp = false;
	}
	
	public void startEnterAnimAlpha() {
		Animation alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pinbtn_enter_alpha);
		Animation scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pinbtn_enter_scale);
		
		alphaAnim.setFillAfter(true);
		
		iv_alpha.startAnimation(scaleAnim);
		alphaAnim.setFillAfter(true);
		iv_alpha.startAnimation(alphaAnim);

		// If the key was released during the fade-in, the pending scale runnable is cancelled and
		// the overlays fade out here. This covers a 200 ms tap, which the release branch skips.
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				iv_alpha.setVisibility(VISIBLE);
				if(bUp) {
					handler.removeCallbacks(runnable);
					startUpAnim();
				}
			}
		});
	}

	public void startEnterAnimScale() {
		bStartScale = true;
		Animation scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pinbtn_enter_scale);
		scaleAnim.setFillAfter(true);
		iv_scale.startAnimation(scaleAnim);
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tv_number.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_number.setTextColor(context.getResources().getColor(R.color.check_pwd_text_press));
			startEnterAnimAlpha();
			startTime = System.currentTimeMillis();
			// show the scale effect only if the press lasts long enough
			handler.postDelayed(runnable, 400);
			break;
		case MotionEvent.ACTION_UP:
			tv_number.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_number.setTextColor(context.getResources().getColor(text_color));
			bUp = true;
			// For example, in a 500 ms press the scale starts at 400 ms and both overlays fade out
			// at release. Other actions, including cancel, change nothing here.
			if(System.currentTimeMillis() - startTime > 350) {
				startUpAnim();
			}
			break;
		default:
			break;
		}
		
		// The result comes from this layout's own onTouchEvent, whichever view v is.
		return super.onTouchEvent(event);
	}
}
