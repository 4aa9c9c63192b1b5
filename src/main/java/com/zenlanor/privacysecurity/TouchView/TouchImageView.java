/*
 * Drives the image through a single Matrix. fitImage resets it to a centred fit whenever the
 * drawable or view size changes. The scale and gesture detectors post scales and translations onto
 * it, and applyMatrix then re-centres or clamps the mapped image rect before showing it. mScale
 * tracks zoom relative to the fit, so pinches stay between 1 and MAX_SCALE.
 * canScrollHorizontallyFroyo lets a surrounding pager ask whether a drag should pan the image
 * instead of turning the page.
 */
package com.zenlanor.privacysecurity.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom it with two fingers (up to
 * MAX_SCALE times the fitted size) and pan it with one. A single tap still counts as a click.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private final Matrix mMatrix = new Matrix();
	// Zoom relative to the fitted size.
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The clamp is applied to the total zoom, not the step. With mScale 2.5 and a
				// detector factor of 1.5, the target 3.75 becomes 3, so the factor applied is 3 /
				// 2.5 = 1.2.
				float target = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				float factor = target / mScale;
				mScale = target;
				// Scaling about the fingers' focus keeps the point under them in place, before
				// applyMatrix corrects the edges.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY point from the new position back to the old one, so they
				// are negated to move the image with the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event. Returning true keeps the rest of the gesture coming to
		// this view.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// A pinch belongs to the image, not to the pager around it.
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/**
	 * Like View.canScrollHorizontally: true while a zoomed image still has hidden content on the
	 * left (direction < 0) or on the right (direction > 0).
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		RectF rect = getImageRect();
		// An image no wider than the view has nothing hidden to scroll to.
		if (rect == null || rect.width() <= getWidth()) {
			return false;
		}
		// The 1 px slack stops an edge sitting at about 0 or the view width, after float rounding,
		// from counting as hidden content.
		return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
	}

	/**
	 * Scales the image to fit inside the view, centred, and drops any zoom.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		mMatrix.reset();
		mScale = 1f;
		// Before layout the width is 0, and a drawable without an intrinsic size fails the check.
		// Both cases keep the identity matrix. For a 1080x1920 view and a 2000x1000 image, s =
		// min(0.54, 1.92) = 0.54, the image is 540 high and its top sits at (1920 - 540) / 2 =
		// 690.
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			mMatrix.setScale(s, s);
			mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * Keeps the image centred along a side where it is smaller than the view, and the view covered
	 * along a side where it is larger.
	 */
	private void applyMatrix() {
		RectF rect = getImageRect();
		if (rect != null) {
			mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * Offset to apply along one axis. For a view 1000 wide: an image 800 wide with its left at 300
	 * gets (1000 - 800) / 2 - 300 = -200, so it is centred at 100. An image spanning 100..1350
	 * gets -100, closing the gap on the left. One spanning -50..1200 needs nothing, so it gets 0.
	 */
	private static float correction(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	/**
	 * Maps the drawable's intrinsic bounds through the current matrix, giving where the image lies
	 * in view coordinates.
	 */
	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}
}
