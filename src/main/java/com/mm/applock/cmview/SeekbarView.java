/*
 * Keeps progress as one int in 0..mMax. Both code and touch go through the private setProgress,
 * which clamps, redraws and tells the listener, with fromUser true only for touches. Drawing and
 * seeking share one geometry: the track runs between points inset by the thumb radius from each
 * padded edge. A touch starts tracking and seeks on down, seeks on move, seeks and stops on up,
 * and only stops on cancel.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A thin seek bar: a grey track, the played part in colour and a round thumb. Touching or
 * dragging it moves the progress to the finger.
 */
public class SeekbarView extends View {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekbarView seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekbarView seekBar);

		void onStopTrackingTouch(SeekbarView seekBar);
	}

	private static final int COLOR_TRACK = 0x80FFFFFF;
	private static final int COLOR_PROGRESS = 0xFF00A331;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private OnSeekBarChangeListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTrackHeight;
	private float mThumbRadius;
	private int mMax = 100;
	private int mProgress;

	public SeekbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes given in dp are turned into pixels.
		mTrackHeight = 3 * density;
		mThumbRadius = 8 * density;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMax(int max) {
		// A negative max becomes 0, and a progress above the new max is cut down without a
		// listener call.
		mMax = Math.max(0, max);
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		invalidate();
	}

	public int getMax() {
		return mMax;
	}

	public void setProgress(int progress) {
		// Calls the listener with fromUser false, even when the value doesn't change.
		setProgress(progress, false);
	}

	public int getProgress() {
		return mProgress;
	}

	private void setProgress(int progress, boolean fromUser) {
		mProgress = Math.max(0, Math.min(mMax, progress));
		invalidate();
		if (mListener != null) {
			mListener.onProgressChanged(this, mProgress, fromUser);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wants the thumb's diameter plus padding; resolveSize lets an exact or smaller at-most
		// spec win.
		int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft() + mThumbRadius;
		float right = getWidth() - getPaddingRight() - mThumbRadius;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Example: left 16 and right 216 put progress 25 of 100 at x = 66. A max of 0 keeps the
		// thumb at left.
		float x = left + (right - left) * (mMax > 0 ? (float) mProgress / mMax : 0);

		mPaint.setStrokeWidth(mTrackHeight);
		mPaint.setColor(COLOR_TRACK);
		canvas.drawLine(left, centerY, right, centerY, mPaint);
		mPaint.setColor(COLOR_PROGRESS);
		canvas.drawLine(left, centerY, x, centerY, mPaint);
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(x, centerY, mThumbRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps parents such as scrolling containers from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			seekTo(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			seekTo(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			// Seeks to the final point, then falls through so that both ends of a touch reach
			// onStopTrackingTouch.
			seekTo(event.getX());
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		// Claims every touch, even outside the track.
		return true;
	}

	private void seekTo(float x) {
		float left = getPaddingLeft() + mThumbRadius;
		float width = getWidth() - getPaddingRight() - mThumbRadius - left;
		// Before layout the width is 0 or less, and touches change nothing.
		if (width > 0) {
			// Example: left 16 and width 200 with x = 116 give round(0.5 × 100) = 50. Points
			// beyond the track clamp to 0 or max.
			setProgress(Math.round((x - left) / width * mMax), true);
		}
	}
}
