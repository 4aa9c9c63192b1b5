/*
 * Wraps the caller's adapter in HeaderAdapter, which puts header-count × column-count cells before
 * the real items and shifts every other position by that amount. Each header view sits in a
 * FullWidthLayout container. onMeasure learns the column count and, when it changes, notifies the
 * wrapper so header rows keep filling whole rows. Adding or removing a header also notifies the
 * wrapper, and the wrapper relays changes from the inner adapter. Headers can be added before or
 * after setAdapter.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items. Each header takes a whole row: its first cell holds
 * the header, stretched over the row, and the other cells hold invisible fillers of the same
 * height. Header cells can't be clicked, and positions count them, so getItemAtPosition(position)
 * gives null for a header cell and the adapter's item (position - header cells) after them.
 */
public class HeaderGridView extends GridView {

	private List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
	private HeaderAdapter mHeaderAdapter;
	/**
	 * Column count last seen after measuring. It is 1 until then, so before the first measure each
	 * header takes a single cell.
	 */
	private int mColumns = 1;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaders.add(container);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeHeaderView(View v) {
		for (FrameLayout container : mHeaders) {
			// Headers are matched by the view that was passed in, not by its container.
			if (container.getChildAt(0) == v) {
				container.removeView(v);
				// The loop returns right after removing, so it never reads the changed list.
				mHeaders.remove(container);
				if (mHeaderAdapter != null) {
					mHeaderAdapter.notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter drops the wrapper, so later header changes notify nothing.
		mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is only known once the grid has measured itself.
		int columns = getNumColumns();
		// Zero or negative counts are ignored and the last known count kept.
		if (columns > 0 && columns != mColumns) {
			mColumns = columns;
			if (mHeaderAdapter != null) {
				mHeaderAdapter.notifyDataSetChanged();
			}
		}
	}

	private int getHeaderCells() {
		// Example: 2 headers in a 3-column grid take 6 cells, positions 0 to 5.
		return mHeaders.size() * mColumns;
	}

	/**
	 * Takes the whole width of the grid whatever cell width it is given.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's measured width minus its padding rather than the cell width in
			// widthMeasureSpec.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			// The grid measures its first cell before it knows its own width.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Stands in the other cells of a header row, as high as its header.
	 */
	private static class FillerView extends View {
		private View mHeader;

		FillerView(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width is the cell width given. Height copies the header's last measured height, so
			// every cell in the header row is equally tall.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Changes in the inner adapter reach the grid through this wrapper's observers.
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return getHeaderCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < getHeaderCells() ? null : mAdapter.getItem(position - getHeaderCells());
		}

		@Override
		public long getItemId(int position) {
			return position < getHeaderCells() ? -1 : mAdapter.getItemId(position - getHeaderCells());
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Any header makes this false, so the grid asks isEnabled for each position.
			return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= getHeaderCells() && mAdapter.isEnabled(position - getHeaderCells());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells are never recycled.
			return position < getHeaderCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: mAdapter.getItemViewType(position - getHeaderCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= getHeaderCells()) {
				return mAdapter.getView(position - getHeaderCells(), convertView, parent);
			}
			// Example with 3 columns: position 4 is header 4/3 = 1 at column 4%3 = 1, so it gets a
			// new filler sized to header 1, while position 3 gets header 1's container itself.
			// Header-type cells are not recycled, so a new filler is made on every call.
			FrameLayout header = mHeaders.get(position / mColumns);
			return position % mColumns == 0 ? header : new FillerView(getContext(), header);
		}
	}
}
