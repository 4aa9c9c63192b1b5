package com.zenlanor.privacysecurity.gesture;

import android.os.Handler;
import android.os.Looper;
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
	private Handler handler = new Handler(Looper.getMainLooper());
	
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
		// The first tap of a window starts its 5-second timer. The timer's task runs on the Timer
		// thread, so the end of the window is posted to the UI thread.
		if(timer == null){
			timer = new Timer();
			final Timer window = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							// Skipped when five taps ended this window first.
							if(timer == window){
								timer = null;
								times = 0;
								listener.onInterrupts();
							}
						}
					});
				}
			}, 5*1000);
		}
		// The fifth tap inside the window fires onFinish and ends the window.
		if(times == 5){
			listener.onFinish();
			times = 0;
			timer.cancel();
			timer = null;
		}
		return true;
	}
	
}
