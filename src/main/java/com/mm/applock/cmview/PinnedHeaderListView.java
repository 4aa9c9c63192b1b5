/*
 * On each scroll callback, maps the first visible row to its section and has the adapter bind that
 * section's header, reusing the last view as convertView. The header is measured by hand, and the
 * code works out how far the next section header pushes it up. dispatchDraw then paints it over
 * the rows at that offset. The view is never added as a child, which is why it is measured and
 * laid out here. Adapters that don't implement PinnedSectionedHeaderAdapter leave mAdapter null,
 * so nothing is pinned.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top drawn over the list. The next
 * section's header pushes it up as it arrives. Header views added with addHeaderView come before
 * the sections and show no pinned header while visible.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		int getCount();
	}

	private PinnedSectionedHeaderAdapter mAdapter;
	private View mCurrentHeader;
	/**
	 * Vertical shift of the pinned header, 0 or negative.
	 */
	private float mHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling; onScroll is the only place mCurrentHeader and
		// mHeaderOffset are set.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
		// Drops the old adapter's header so it is neither drawn nor passed as convertView to the
		// new one.
		mCurrentHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Positions of the section adapter start after the list's own header views.
		int first = firstVisibleItem - getHeaderViewsCount();
		// No header while the list's own header views are on top, or past the last section
		// position.
		if (mAdapter == null || first < 0 || first >= mAdapter.getCount()) {
			mCurrentHeader = null;
			return;
		}
		int section = mAdapter.getSectionForPosition(first);
		mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
		measureHeader(mCurrentHeader);
		mHeaderOffset = 0;
		// The next visible section header pushes the pinned one up once it reaches its bottom.
		for (int i = first + 1; i < first + visibleItemCount && i < mAdapter.getCount(); i++) {
			if (mAdapter.isSectionHeader(i)) {
				View next = getChildAt(i - first);
				if (next != null && next.getTop() < mCurrentHeader.getMeasuredHeight()) {
					// Example: a 48 px header and the next section header's top at 30 px give -18,
					// so the pinned header's lower 30 px show above it.
					mHeaderOffset = next.getTop() - mCurrentHeader.getMeasuredHeight();
				}
				// Only the first section header below the top row is checked.
				break;
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The pinned header spans the list's width and takes the height it asks for.
	 */
	private void measureHeader(View header) {
		// A reused view measures again only when it requested layout or the list width changed.
		if (!header.isLayoutRequested() && header.getWidth() == getWidth()) {
			return;
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(widthSpec, heightSpec);
		// Laid out at 0,0 because dispatchDraw places it with a canvas translate.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	/**
	 * Draws the pinned header over the rows, on the list's own background so the rows beneath
	 * do not show through.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentHeader == null) {
			return;
		}
		canvas.save();
		canvas.translate(0, mHeaderOffset);
		// The clip keeps the list background to the header's band; without it the background would
		// paint over every row.
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		Drawable background = getBackground();
		if (background != null) {
			background.draw(canvas);
		}
		mCurrentHeader.draw(canvas);
		canvas.restore();
	}
}
