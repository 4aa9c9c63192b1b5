package com.zenlanor.privacysecurity.utils;

import android.os.Handler;
import android.os.Message;

/**
 * support millseconds countdown.
 * the time to count must be at least 10 millseconds.
 */
public abstract class CountdownClock extends Handler {

	// 警报处理流程
	private static final int COUNT_DOWN_ALERT = 1;
	private static final int COUNT_DOWN_COMPLETE = 2;
	private static final int COUNT_DOWN_INTERRUPT = 3;

	@Override
	public void handleMessage(Message msg) {
		// Each alert reads the remaining time from the clock, so late messages do not push back
		// the end. Alerts repeat until the remaining time reaches 0, then complete.
		switch (msg.what) {
		case COUNT_DOWN_ALERT:// 开始倒数
			long remainTime = getRemainTime();
			if (remainTime > 0) {
				onCountdownRepeatAlert(remainTime);
				// With the one-argument constructor, setAlertIntervel must be called before
				// startCount, otherwise the interval is 0.
				sendEmptyMessageDelayed(COUNT_DOWN_ALERT, mAlertIntervel);// 再来
			} else {
				sendEmptyMessage(COUNT_DOWN_COMPLETE);
			}
			break;
		case COUNT_DOWN_COMPLETE:// 终结
			onCountdownComplete();
			break;
		case COUNT_DOWN_INTERRUPT:// 打断
			onCountdownInterrupt();
			break;
		}
	}
	/**
	 * 倒数重复警报的间隔
	 */
	private long mAlertIntervel;
	/**
	 * 需要的倒数时间
	 */
	private long mTimeNeedtoCount;
	/**
	 * 开始倒数的时间点
	 */
	private long mStartTime;

	public CountdownClock(long timeNeedtoCount) {
		this.setTimeNeedtoCount(timeNeedtoCount);
	}

	public CountdownClock(long timeNeedtoCount, long alertIntervel) {
		this.setTimeNeedtoCount(timeNeedtoCount);
		this.setAlertIntervel(alertIntervel);
	}

	/**
	 * 设置倒计时
	 * 
	 * @param timeNeedtoCount
	 */
	public void setTimeNeedtoCount(long timeNeedtoCount) {
		// Values below 10 throw; 10 is accepted.
		if (timeNeedtoCount < 10) {
			throw new RuntimeException(
					"CountdownClock cannot count 10 or less ! -_-");
		}
		this.mTimeNeedtoCount = timeNeedtoCount;
	}

	/**
	 * 设置重复回调的间隔,必须大于0
	 * 
	 * @param alertIntervel
	 */
	public void setAlertIntervel(long alertIntervel) {
		if (alertIntervel <= 0) {
			throw new RuntimeException(
					"CountdownClock cannot surpport when intervel equals 0 or less !");
		}
		this.mAlertIntervel = alertIntervel;
	}

	/**
	 * 开始倒计时，需要设置时间以后
	 */
	public void startCount() {
		mStartTime = System.currentTimeMillis();
		sendEmptyMessage(COUNT_DOWN_ALERT);
	}

	/**
	 * 重新倒计时
	 */
	public void resetCount() {
		shutdownCount();
		startCount();
	}

	/**
	 * 停止倒计时
	 */
	public void shutdownCount() {
		// Pending alerts go at once, so a count started right after (resetCount) keeps its own.
		// A complete message already queued still runs.
		removeMessages(COUNT_DOWN_ALERT);
		sendEmptyMessage(COUNT_DOWN_INTERRUPT);
	}

	/**
	 * 获得剩余时间
	 */
	public long getRemainTime() {
		// Example: with 5000 to count, started 3200 ms ago, this gives 1800. Past the end it gives
		// 0, never negative.
		long runTime = System.currentTimeMillis() - mStartTime;
		long remain = runTime < mTimeNeedtoCount ? mTimeNeedtoCount - runTime
				: 0;

		return remain;
	}

	/**
	 * 警告,每个一段时间，将会回调给调用者
	 * 
	 * @param millUntilFinished 剩余的时间
	 */
	protected abstract void onCountdownRepeatAlert(long millUntilFinished);

	/**
	 * 完成回调
	 */
	protected abstract void onCountdownComplete();

	/**
	 * 打断回调
	 */
	protected abstract void onCountdownInterrupt();

}
