/*
 * Animates the opening and closing of one expandable group at a time. The view asks its adapter to
 * start a ValueAnimator, and the adapter's getChildView records each child's natural height for
 * the animating group and scales it by the current fraction. An expand starts the animation before
 * expandGroup, so the new rows are bound already shrunk. A collapse leaves the group open until
 * the animator ends and calls collapseGroup. The adapter holds the shared state (group, fraction,
 * height map), and mAdapter is set only by the setAdapter(AnimatedExpandableListAdapter) overload.
 */
package com.mm.applock.cmview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.Map;

/**
 * An ExpandableListView whose groups can open and close with their child rows growing from or
 * shrinking to zero height. A collapse removes the children only when the animation ends.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	/**
	 * Milliseconds for one expand or collapse.
	 */
	private static final int ANIMATION_DURATION = 300;

	private AnimatedExpandableListAdapter mAdapter;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(AnimatedExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter;
	}

	/**
	 * Starting the animation first sets mAnimGroup and a fraction of 0, so the child rows that
	 * expandGroup lays out are bound through getChildView at 1 pixel and grow to full height.
	 * Returns whatever expandGroup returns.
	 */
	public boolean expandGroupWithAnimation(int groupPos) {
		mAdapter.startAnimation(this, groupPos, true);
		return expandGroup(groupPos);
	}

	/**
	 * A closed group returns false with no animation. Otherwise the group stays expanded while its
	 * rows shrink, and the animator's end listener collapses it, so true means only that the
	 * animation began.
	 */
	public boolean collapseGroupWithAnimation(int groupPos) {
		if (!isGroupExpanded(groupPos)) {
			return false;
		}
		mAdapter.startAnimation(this, groupPos, false);
		return true;
	}

	/**
	 * Subclasses give their children through getRealChildView and getRealChildrenCount. While a
	 * group animates, the heights of its child views follow the animation and are restored at the
	 * end. The views are left to the list: nothing else holds them as children.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		/** Natural heights of the animating group's child views. */
		private final Map<View, Integer> mHeights = new HashMap<View, Integer>();
		/**
		 * The running animator, null when idle.
		 */
		private ValueAnimator mAnimator;
		/**
		 * Group whose children are being resized, -1 when none.
		 */
		private int mAnimGroup = -1;
		/**
		 * Share of the natural height now shown, 1 outside animations.
		 */
		private float mFraction = 1f;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View v = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// Only views of the animating group are tracked. A view's natural height is recorded
			// once and kept for the whole animation, because naturalHeight would read the already
			// shrunk lp.height on a later bind.
			if (v != null && groupPosition == mAnimGroup) {
				if (!mHeights.containsKey(v)) {
					mHeights.put(v, naturalHeight(v, parent));
				}
				setHeight(v, mHeights.get(v));
			}
			return v;
		}

		private void startAnimation(final ExpandableListView list, final int groupPos, final boolean expand) {
			// end() jumps the old animation to its end and runs its end listener: heights are
			// restored, the map is cleared and a pending collapse finishes before the new group's
			// state is set.
			if (mAnimator != null) {
				mAnimator.end();
			}
			mAnimGroup = groupPos;
			mFraction = expand ? 0f : 1f;
			// Runs from 0 to 1 for an expand and from 1 to 0 for a collapse.
			mAnimator = ValueAnimator.ofFloat(mFraction, 1f - mFraction);
			mAnimator.setDuration(ANIMATION_DURATION);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mFraction = (Float) animation.getAnimatedValue();
					// Every frame resizes each tracked view; setLayoutParams requests a layout, so
					// the rows below move with it.
					for (Map.Entry<View, Integer> e : mHeights.entrySet()) {
						setHeight(e.getKey(), e.getValue());
					}
				}
			});
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mAnimator = null;
					mAnimGroup = -1;
					// The fraction is reset before the loop, so setHeight gives each view back its
					// full natural height before the map forgets it.
					mFraction = 1f;
					for (Map.Entry<View, Integer> e : mHeights.entrySet()) {
						setHeight(e.getKey(), e.getValue());
					}
					mHeights.clear();
					// Collapsing only now keeps the shrinking rows visible until they reach 1
					// pixel.
					if (!expand) {
						list.collapseGroup(groupPos);
					}
				}
			});
			// Rebinding the visible rows registers the children of a group that is already open.
			notifyDataSetChanged();
			mAnimator.start();
		}

		private int naturalHeight(View v, ViewGroup parent) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// An explicit positive pixel height wins. Match-parent, wrap-content and 0 fall
			// through to a measure at the list's width with unbounded height.
			if (lp != null && lp.height > 0) {
				return lp.height;
			}
			v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			return v.getMeasuredHeight();
		}

		/**
		 * Sets the view to the current fraction of its natural height. The list measures a height
		 * of 0 as "wrap content", so the smallest height is 1 pixel.
		 */
		private void setHeight(View v, int natural) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp == null) {
				// A view without params gets list params of full width.
				lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, natural);
			}
			// Example: natural 120 at fraction 0.25 gives 30, and fraction 0.001 gives 0, raised
			// to 1. A fraction of 1 uses the exact natural height, with no float rounding.
			lp.height = mFraction >= 1f ? natural : Math.max(1, (int) (natural * mFraction));
			v.setLayoutParams(lp);
		}
	}
}
