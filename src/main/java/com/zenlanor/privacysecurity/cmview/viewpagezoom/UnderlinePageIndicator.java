/*
 * setViewPager makes this view the pager's page-change listener, replacing any listener set on the
 * pager directly, so other code must register through setOnPageChangeListener here. The callbacks
 * keep the current page, scroll offset and scroll state. onDraw turns these into a rectangle one
 * tab wide, whose left edge moves smoothly with the offset.
 */
package com.zenlanor.privacysecurity.cmview.viewpagezoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a line under the selected tab, one tab per pager page, following the pager while it
 * scrolls. Pager events are passed on to the listener set with setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPositionOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private boolean mFades;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectedColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/**
	 * With fades on, the line shows only while the pager is being scrolled.
	 */
	public void setFades(boolean fades) {
		mFades = fades;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn with no pager or adapter, or while faded and idle.
		if (mViewPager == null || mViewPager.getAdapter() == null
				|| (mFades && mScrollState == ViewPager.SCROLL_STATE_IDLE)) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// For a width of 900 with no padding and 3 pages, tabWidth is 300. On page 1 at offset
		// 0.5, the line spans 450 to 750.
		float tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + tabWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + tabWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the leftmost visible page and positionOffset the fraction scrolled towards
		// the next one.
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			// A jump without scrolling (setCurrentItem) gets no onPageScrolled to move the line.
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Redrawing here is what shows or hides the line in fade mode.
		mScrollState = state;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
