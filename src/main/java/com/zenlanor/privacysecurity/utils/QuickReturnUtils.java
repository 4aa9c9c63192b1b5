/*
 * Works out how far a list or grid has scrolled, even though only the visible rows exist as child
 * views. Each call records the height of every visible row in a per-list table, then sums the
 * stored heights of all rows above the first visible one. The table is held weakly by list, so it
 * goes away with the list.
 */
package com.zenlanor.privacysecurity.utils;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Scroll offset of a list or grid, for views that follow its scrolling.
 */
public class QuickReturnUtils {

	// Heights of the rows seen so far, per list, so that rows scrolled out of view still count.
	private static final Map<AbsListView, SparseIntArray> sRowHeights = new WeakHashMap<AbsListView, SparseIntArray>();

	/**
	 * Pixels the content has scrolled up: the rows above the first visible one (headers included)
	 * plus the hidden part of the first visible row. A row never seen counts as high as the first
	 * visible one.
	 */
	public static int getScrollY(AbsListView lv) {
		View first = lv.getChildAt(0);
		if (first == null) {
			return 0;
		}
		int columns = 1;
		int spacing = 0;
		if (lv instanceof GridView) {
			// A grid lays out several items per row, so positions are divided by the column count,
			// and the vertical spacing is added to each row's height.
			columns = Math.max(1, ((GridView) lv).getNumColumns());
			spacing = ((GridView) lv).getVerticalSpacing();
		}
		SparseIntArray heights = sRowHeights.get(lv);
		if (heights == null) {
			heights = new SparseIntArray();
			sRowHeights.put(lv, heights);
		}
		int firstPosition = lv.getFirstVisiblePosition();
		for (int i = 0; i < lv.getChildCount(); i += columns) {
			// Only the first child of each row is measured: with 3 columns and first position 6,
			// children 0, 3 and 6 set rows 2, 3 and 4.
			heights.put((firstPosition + i) / columns, lv.getChildAt(i).getHeight() + spacing);
		}
		// If the first child's top is at -40 and the top padding is 0, then 40 px of that row are
		// hidden.
		int scrollY = lv.getPaddingTop() - first.getTop();
		for (int row = 0; row < firstPosition / columns; row++) {
			scrollY += heights.get(row, first.getHeight() + spacing);
		}
		return scrollY;
	}
}
