/*
 * Serves as a view's touch listener that passes every event to a GestureDetector built for the
 * strategy chosen in setStrategy. The detector calls back into the matching gesture class, which
 * then reports onInterrupts or onFinish to the listener stored here. setStrategy must run before
 * the first touch, because onTouch reads detector and gestureListener, which only initGesture
 * assigns.
 */
package com.zenlanor.privacysecurity.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * @tag TouchEventStrategy
 * @Description:触摸手势策略，用于在不同类型的手势情况下回到不同手势情况
 */
public class TouchEventStrategy implements View.OnTouchListener{
	public static final int CLICK_LONGPRESS = 0;//单击式
	public static final int PAINTED_EGGSHELL = 1;//彩蛋式
	private GestureDetector detector;
	private IGesture gestureListener;
	private OnTouchStrategyListener listener;
	private int strategy;
	private View view;
	
	/**
	 * 构造函数
	 * @param view 需要监听触摸时间的view控件
	 */
	public TouchEventStrategy(View view) {
		this.view = view;
	}
	/**
	 * 设置手势监听策略，如单击长按式、彩蛋式
	 * @param strategy
	 * void
	 */
	public void setStrategy(int strategy){
		this.strategy = strategy;
		initGesture();
	}
	/**
	 * 根据不同的手势监听策略,初始化手势
	 * void
	 */
	private void initGesture(){
		// A value other than the two constants leaves detector and gestureListener unchanged,
		// which is null on a new instance.
		switch (strategy) {
		case CLICK_LONGPRESS:
			initClickAndLongPress();
			break;
		case PAINTED_EGGSHELL:
			initPaintedEggshell();
			break;
		}
	}
	
	/**
	 * 设置手势的回调监听器
	 * @param listener
	 * void
	 */
	public void setOnTouchStrategyListener(OnTouchStrategyListener listener){
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listener is handed over on every touch, so setOnTouchStrategyListener can be called
		// before or after setStrategy.
		gestureListener.setOnTouchStrategyListener(listener);
		detector.onTouchEvent(event);
		// Returning false lets the view's own touch handling run after the detector has seen the
		// event.
		return false;
	}
	
	/**
	 * 初始化单击事件的手势监听
	 * void
	 */
	private void initClickAndLongPress(){
		gestureListener = new OnClickAndLongPressGesture(view);
		detector = new GestureDetector((GestureDetector.OnGestureListener) gestureListener);
	}
	/**
	 * 初始化彩蛋式点击事件的手势监听
	 * void
	 */
	private void initPaintedEggshell(){
		// A new gesture object replaces the previous one, and this constructor resets the shared
		// tap count to zero.
		gestureListener = new PaintedEggshellGesture();
		detector = new GestureDetector((GestureDetector.OnGestureListener) gestureListener);
	}
	
	/**
	 * @tag OnTouchStrategyListener
	 * @Description:用于touch事件处理的回调监听
	 */
	public interface OnTouchStrategyListener{
		/**
		 * 手势被打断后的回调
		 * void
		 */
		void onInterrupts();
		/**
		 * 完成触摸事件后的回调
		 * void
		 */
		void onFinish();
	}
}
