/*
 * A ViewPager whose page views are TouchImageViews. Touch and intercept calls to the base class
 * are wrapped so that an IllegalArgumentException is printed and treated as not handled. The
 * horizontal scroll check asks the image view first, so the pager swipes only when the current
 * image cannot scroll any further.
 */
package com.zenlanor.privacysecurity.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlanor.privacysecurity.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	PointF last;

	private float[] handleMotionEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(event.getX(0), event.getY(0));

			return new float[] { curr.x - last.x, curr.y - last.y };

		}
		return null;
	}

	/**
	 * Calls the base touch handling; an IllegalArgumentException is caught and reported as false.
	 */
	public boolean callSuperOnTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP) {
			this.callSuperOnInterceptTouchEvent(event);
		}
		return this.callSuperOnInterceptTouchEvent(event);
	}

	public boolean callSuperOnInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
 		// A TouchImageView decides for itself; -dx follows the same sign rule that ViewPager uses
 		// in its own check. Any other view falls back to the base check.
 		if(v instanceof TouchImageView)
 			return ((TouchImageView)v).canScrollHorizontallyFroyo(-dx);
 		else return super.canScroll(v, checkV, dx, x, y);
	}

}
