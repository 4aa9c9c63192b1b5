/*
 * Lets the user set a new pattern in two draws. LockPatternView reports each finished draw to
 * onPatternDetected, which keeps a first draw of at least MIN_CELLS dots as a string and then
 * compares the next draw with it. Results go out through onSetListener in this order: onDrawStart,
 * then onFirstDetected or onSecondeDetected, then onSuccess on a match. Touches are refused until
 * a listener is set, because the callbacks call it without a null check.
 */
package com.mm.applock.cmview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;
import java.util.List;

/**
 * Pattern pad for choosing a new pattern: a first draw of at least 4 dots, then the same pattern
 * again to confirm. The dots stay hidden until startAppearAnimation.
 */
public class SetPatternView extends LockPatternView implements LockPatternView.OnPatternListener {

	private static final int MIN_CELLS = 4;

	private onSetListener mSetListener;
	/** The accepted first draw, null while the first draw is awaited. */
	private String mFirstPwd;

	public SetPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPatternListener(this);
		// Every dot starts at scale zero, so the pad stays invisible until startAppearAnimation
		// raises the scales.
		Arrays.fill(mDotScale, 0);
	}

	public void setListener(onSetListener l) {
		mSetListener = l;
	}

	/** The dots grow one after another, like the keys of PinView. */
	public void startAppearAnimation() {
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1400);
		anim.setDuration(1400);
		anim.setInterpolator(new LinearInterpolator());
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float time = (Float) animation.getAnimatedValue();
				for (int i = 0; i < mDotScale.length; i++) {
					// Dot i starts growing at 400 + i*100 and is full size 200 later. For example,
					// dot 2 at time 600 gives (600-400-200)/200 = 0, and at time 700 it gives 0.5.
					// At the final value 1400, dots up to index 8 have reached 1.
					mDotScale[i] = Math.max(0, Math.min(1, (time - 400 - i * 100) / 200f));
				}
				invalidate();
			}
		});
		anim.start();
	}

	/** Back to the first draw, clearing the pad. */
	public void reSet() {
		mFirstPwd = null;
		clearPattern();
	}

	/** After a failed confirmation the next draw is a first draw again. */
	public void reSetPwd() {
		mFirstPwd = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nobody to tell before a listener is set.
		return mSetListener != null && super.onTouchEvent(event);
	}

	@Override
	public void onPatternStart() {
		// Tells the listener which draw is starting: 2 once a first draw has been accepted, 1
		// otherwise.
		mSetListener.onDrawStart(mFirstPwd == null ? 1 : 2);
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		String pwd = patternToString(pattern);
		if (mFirstPwd == null) {
			// A short first draw is shown as wrong and left on the pad. mFirstPwd stays null, so
			// the next draw is again a first draw.
			boolean bOk = pattern.size() >= MIN_CELLS;
			if (bOk) {
				mFirstPwd = pwd;
				// Cleared at once so the confirmation starts on an empty pad.
				clearPattern();
			} else {
				setDisplayMode(DisplayMode.Wrong);
			}
			onFirstSetComplete(bOk);
		} else {
			// The confirmation need not reach MIN_CELLS on its own; matching the accepted first
			// draw is enough.
			boolean bOk = pwd.equals(mFirstPwd);
			if (!bOk) {
				// A mismatch keeps mFirstPwd, so the next draw is checked as a confirmation again
				// unless the caller calls reSetPwd or reSet.
				setDisplayMode(DisplayMode.Wrong);
			}
			onSecodeSetComplete(bOk);
		}
	}

	@Override
	public void onFirstSetComplete(boolean bSuccess) {
		mSetListener.onFirstDetected(bSuccess);
	}

	@Override
	public void onSecodeSetComplete(boolean bSuccess) {
		mSetListener.onSecondeDetected(bSuccess);
		if (bSuccess) {
			// Passes the accepted first draw, which equals the confirmation at this point.
			mSetListener.onSuccess(mFirstPwd);
		}
	}

	public interface onSetListener {
		/** drawType: 1 for the first draw, 2 for the confirmation. */
		void onDrawStart(int drawType);

		void onFirstDetected(boolean bSuccess);

		void onSecondeDetected(boolean bSuccess);

		/** Called right after onSecondeDetected(true) with LockPatternView.patternToString of the pattern. */
		void onSuccess(String pwd);
	}
}
