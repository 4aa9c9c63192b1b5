/*
 * Turns each flat position into a section and an index inside it by walking getCountForSection
 * from the start, so every call costs time in proportion to the number of sections. Header rows
 * have index -1 and go to getSectionHeaderView, which subclasses provide through
 * PinnedSectionedHeaderAdapter; items go to getItemView. The final methods keep the list's view of
 * positions bound to this mapping.
 */
package com.mm.applock.cmview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays sections out flat: each section is one header row followed by its items. Subclasses
 * answer per section and item; the flat-position calls are mapped here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedSectionedHeaderAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// The +1 is each section's header row; section sizes 2 and 3 give 7 rows.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int item = getPositionInSection(position);
		return item < 0 ? null : getItem(section, item);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int item = getPositionInSection(position);
		// Header rows get id 0.
		return item < 0 ? 0 : getItemId(section, item);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int item = getPositionInSection(position);
		if (item < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, item, convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public final int getViewTypeCount() {
		// Two types, so header and item views are never swapped as convert views.
		return 2;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		return getPositionInSection(position) < 0;
	}

	/**
	 * Section of a flat position; positions past the end count as the last section.
	 */
	@Override
	public final int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			start += getCountForSection(i) + 1;
			// Example with sizes 2 and 3: the running starts are 3 and then 7, so position 4 falls
			// in section 1.
			if (position < start) {
				return i;
			}
		}
		// With no sections this is -1.
		return getSectionCount() - 1;
	}

	/**
	 * Index of a flat position inside its section, -1 for the section's header row.
	 */
	private int getPositionInSection(int position) {
		int section = getSectionForPosition(position);
		int start = 0;
		for (int i = 0; i < section; i++) {
			start += getCountForSection(i) + 1;
		}
		// Example: section 1 starts at 3, so position 4 gives 4 - 3 - 1 = 0, its first item, and
		// position 3 gives -1, its header.
		return position - start - 1;
	}
}
