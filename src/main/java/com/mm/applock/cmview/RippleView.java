/*
 * Runs the ripple by redrawing rather than with an animator. ACTION_DOWN stores the point and
 * start time, and each dispatchDraw paints a circle from them and invalidates again until DURATION
 * has passed.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that spreads a fading circle from the touch point over its children when a
 * clickable instance is pressed. Clicks are handled by View as usual (setOnClickListener and
 * android:onClick).
 */
public class RippleView extends FrameLayout {
	private static final int DURATION = 300;
	/**
	 * 51 of 255, the alpha at the moment of touch.
	 */
	private static final int MAX_ALPHA = 0x33;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX;
	private float mY;
	// Uptime the running ripple began at, -1 when none runs.
	private long mStartTime = -1;

	public RippleView(Context context) {
		super(context);
		mPaint.setColor(Color.BLACK);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A view that isn't clickable shows no ripple but still passes the event on to View.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isClickable()) {
			mX = event.getX();
			mY = event.getY();
			mStartTime = SystemClock.uptimeMillis();
			invalidate();
		}
		// View's own handling decides the click and the return value.
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStartTime < 0) {
			return;
		}
		// Example: 150 ms in gives fraction 0.5, alpha 25 and a radius of half the diagonal.
		float fraction = (SystemClock.uptimeMillis() - mStartTime) / (float) DURATION;
		if (fraction >= 1) {
			mStartTime = -1;
			return;
		}
		mPaint.setAlpha((int) (MAX_ALPHA * (1 - fraction)));
		// The diagonal is the longest distance inside the view, so by the end the circle covers it
		// from any touch point.
		canvas.drawCircle(mX, mY, fraction * (float) Math.hypot(getWidth(), getHeight()), mPaint);
		// Requests the next frame; the fraction check above stops the loop.
		invalidate();
	}
}
