package com.zenlanor.privacysecurity.gesture;

/**
 * @tag IGesture
 * @Description:手势的接口，主要用于在TouchEventStrategy触发后，当满足接口触发有关的手势条件时，会用相关的接口回到调用者处
 */
public interface IGesture {
	/**
	 * 设置手势回调的接口
	 * @param listener 
	 * void
	 */
	void setOnTouchStrategyListener(TouchEventStrategy.OnTouchStrategyListener listener);
}
