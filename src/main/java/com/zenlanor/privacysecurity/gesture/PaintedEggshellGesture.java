package com.zenlanor.privacysecurity.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @tag PaintedEggshellGesture
 * @Description:彩蛋式点击，在规定时间内点击五次手势触发
 */
public class PaintedEggshellGesture extends GestureDetector.SimpleOnGestureListener implements IGesture {
	private TouchEventStrategy.OnTouchStrategyListener listener;
	/**
	 * Static, so the count is shared by every instance, and each new instance resets it to 0.
	 */
	private static int times;
	private Timer timer;
	
	public PaintedEggshellGesture(){
		times = 0;
	}

	@Override
	public void setOnTouchStrategyListener(TouchEventStrategy.OnTouchStrategyListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		times++;
		// The timer is set up once per instance and never cleared. The 5-second window therefore
		// starts at the first tap and runs once. Its task runs on the Timer thread, not the UI
		// thread.
		if(timer == null){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					times = 0;
					listener.onInterrupts();
				}
			}, 5*1000);
		}
		// The fifth tap inside the window fires onFinish.
		if(times == 5){
			listener.onFinish();
			times = 0;
		}
		return true;
	}
	
}
