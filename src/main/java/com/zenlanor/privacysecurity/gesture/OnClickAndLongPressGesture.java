package com.zenlanor.privacysecurity.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenlanor.privacysecurity.utils.MLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @tag OnClickAndLongPressGesture
 * @Description:单击事件的手势监听事件
 */
public class OnClickAndLongPressGesture extends GestureDetector.SimpleOnGestureListener implements IGesture{
	private boolean isOnClick = false;
	private boolean isOnLongPress = false;
	private View view;
	private TouchEventStrategy.OnTouchStrategyListener listener;
	private Timer timer;
	
	public OnClickAndLongPressGesture(View view){
		this.view = view;
	}

	@Override
	public void setOnTouchStrategyListener(TouchEventStrategy.OnTouchStrategyListener listener) {
		this.listener = listener;
	}

	/**
	 * Returning true reports the down event as handled, so the detector goes on to deliver the tap
	 * and show-press callbacks.
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		MLog.i("", "onclick");
		isOnClick = true;
		// Only the first tap starts the 2-second timer. While it is pending, further taps only set
		// isOnClick. The timer is cleared to null when it fires.
		if(timer == null){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer thread, so the callback is posted to the view's
					// UI thread.
					view.post(new Runnable() {
						public void run() {
							if(listener != null && !isOnLongPress ){
								listener.onInterrupts();
							}
							// Either way the window is over, so the next tap starts a new one.
							isOnLongPress = false;
							timer = null;
						}
					});
				}
			}, 2*1000);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A show-press sets isOnLongPress, which stops the pending timer from calling onInterrupts.
	 * onFinish fires only if a tap came before it.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		MLog.i("", "press");
		super.onShowPress(e);
		isOnLongPress = true;
		if(isOnClick && listener != null){
			listener.onFinish();
		}
		isOnClick = false;
	}
	
}
