/*
 * Tracks a drag across a 3x3 grid of dots. Touch events feed detect(), which maps each point,
 * batched history included, to a dot and adds it through addCell. mPattern keeps the order of the
 * selected dots, mSelected keeps which ones are taken, and clearPattern resets both at every
 * ACTION_DOWN. The listener hears the start at the first dot hit, each added dot, the whole list
 * on lift and a clear on cancel. The list it gets is mPattern itself, which the next touch clears.
 * onDraw reads the same state plus mDisplayMode, which the caller sets to colour a wrong attempt.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 pattern pad. A drag through the dots selects them in order and lifting the finger reports
 * the pattern. The settings decide whether the trace is drawn and whether each dot gives haptic
 * feedback.
 */
public class LockPatternView extends View {

	private OnPatternListener mListener;
	/**
	 * At most 9 entries, since mSelected blocks repeats.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	private final boolean[] mSelected = new boolean[9];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	/**
	 * True from the first dot hit until lift or cancel. Before that, moves over empty space add
	 * nothing.
	 */
	private boolean bInProgress = false;
	/**
	 * Last touch point, where the trace line from the last dot ends.
	 */
	private float mTouchX;
	private float mTouchY;
	private boolean bShowPath = true;
	private boolean bHaptic = false;
	/** Size of each dot, 0 to 1, for appear animations. */
	protected final float[] mDotScale = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mDotColor;
	private final int mPathColor;
	private final int mTraceColor;
	private final int mWrongColor;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotColor = getResources().getColor(R.color.pattern_path_line_white);
		mPathColor = getResources().getColor(R.color.pattern_path_line);
		mTraceColor = getResources().getColor(R.color.pattern_path_trace_line);
		mWrongColor = getResources().getColor(R.color.dialog_error);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Colours are read once here; reLoadPre can reread the settings later.
		reLoadPre();
	}

	/** Reads the show-pattern and haptic settings again. */
	public void reLoadPre() {
		GlobPre pre = GlobPre.getIns(getContext());
		bShowPath = pre.getPatterLockShow();
		bHaptic = pre.isHapticFeedBack();
		invalidate();
	}

	public void setOnPatternListener(OnPatternListener l) {
		mListener = l;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	/**
	 * Neither notifies the listener nor changes bInProgress; onTouchEvent handles both.
	 */
	public void clearPattern() {
		mPattern.clear();
		Arrays.fill(mSelected, false);
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	/** One digit per cell, row * 3 + column, in drawing order. */
	public static String patternToString(List<Cell> pattern) {
		// Example: across the top row and down the right column gives "01258".
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			sb.append(cell.index());
		}
		return sb.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A square at the smaller of the two offered sizes; the spec modes are ignored.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	private float cellSize() {
		// Only the width is used, which assumes the square content onMeasure gives.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float centerX(int index) {
		return getPaddingLeft() + (index % 3 + 0.5f) * cellSize();
	}

	private float centerY(int index) {
		return getPaddingTop() + (index / 3 + 0.5f) * cellSize();
	}

	/** The dot under the point, or -1. Only the middle of a cell counts, so diagonals pass between dots. */
	private int hitIndex(float x, float y) {
		float size = cellSize();
		int column = (int) ((x - getPaddingLeft()) / size);
		int row = (int) ((y - getPaddingTop()) / size);
		// x and y themselves are checked against the padding because the int cast truncates toward
		// zero, so a point just left of the padding would still give column 0.
		if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) {
			return -1;
		}
		int index = row * 3 + column;
		float dx = x - centerX(index);
		float dy = y - centerY(index);
		// The hit area squared is 0.12 × cell², a radius of about 0.35 cell. Example: a 100 px
		// cell accepts points within about 34.6 px of the centre.
		return dx * dx + dy * dy <= size * size * 0.12f ? index : -1;
	}

	private void addCell(int index) {
		// -1 (no dot) and dots already selected are dropped, so no dot is used twice.
		if (index < 0 || mSelected[index]) {
			return;
		}
		if (!mPattern.isEmpty()) {
			// A straight drag over a dot between two others picks it up on the way.
			Cell last = mPattern.get(mPattern.size() - 1);
			// r and c are the sums of the two rows and of the two columns; when both are even, the
			// midpoint falls on a dot. Example: from (0,0) to index 8 at (2,2), r = c = 2, so
			// index 1*3 + 1 = 4 is added first. A move from (0,0) to (1,2) gives r = 1 and no
			// midpoint.
			int r = last.row + index / 3;
			int c = last.column + index % 3;
			if (r % 2 == 0 && c % 2 == 0) {
				// The recursion adds the midpoint, with its own haptics and callback, ahead of the
				// target, which keeps the drawing order.
				addCell(r / 2 * 3 + c / 2);
			}
		}
		mSelected[index] = true;
		mPattern.add(new Cell(index / 3, index % 3));
		if (bHaptic) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (mListener != null) {
			mListener.onPatternCellAdded(mPattern);
		}
	}

	private void detect(float x, float y) {
		int index = hitIndex(x, y);
		// The pattern starts when a dot is first hit, not when the finger goes down.
		if (index >= 0 && !bInProgress) {
			bInProgress = true;
			if (mListener != null) {
				mListener.onPatternStart();
			}
		}
		if (bInProgress) {
			addCell(index);
		}
		mTouchX = x;
		mTouchY = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch throws away the previous pattern and any Wrong display.
			clearPattern();
			detect(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// History points are replayed in order, so a fast swipe can't skip a dot that lies
			// between two samples.
			for (int i = 0; i < event.getHistorySize(); i++) {
				detect(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detect(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// A lift that never touched a dot reports nothing.
			if (bInProgress) {
				bInProgress = false;
				if (mListener != null) {
					mListener.onPatternDetected(mPattern);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (bInProgress) {
				bInProgress = false;
				clearPattern();
				if (mListener != null) {
					mListener.onPatternCleared();
				}
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cellSize() / 2;
		int color = mDisplayMode == DisplayMode.Wrong ? mWrongColor : mPathColor;
		// Lines and rings are radius / 8 wide; a 120 px cell gives radius 60 and a 7.5 px stroke.
		mPaint.setStrokeWidth(radius / 8);
		if (bShowPath && !mPattern.isEmpty()) {
			mPaint.setColor(color);
			for (int i = 1; i < mPattern.size(); i++) {
				Cell from = mPattern.get(i - 1);
				Cell to = mPattern.get(i);
				canvas.drawLine(centerX(from.index()), centerY(from.index()), centerX(to.index()),
						centerY(to.index()), mPaint);
			}
			// The trace from the last dot to the finger is drawn only while dragging.
			if (bInProgress) {
				int last = mPattern.get(mPattern.size() - 1).index();
				mPaint.setColor(mTraceColor);
				canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
			}
		}
		for (int i = 0; i < 9; i++) {
			// Set on every pass because the ring below switches the paint to STROKE.
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mDotColor);
			// Dot radius is 0.15 of half a cell and the ring 0.45, each scaled by mDotScale.
			canvas.drawCircle(centerX(i), centerY(i), radius * 0.15f * mDotScale[i], mPaint);
			// With the path hidden, selected dots look like the rest.
			if (bShowPath && mSelected[i]) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(color);
				canvas.drawCircle(centerX(i), centerY(i), radius * 0.45f * mDotScale[i], mPaint);
			}
		}
	}

	/**
	 * Row and column run 0 to 2, and index() gives 0 to 8 row by row, the digits patternToString
	 * writes.
	 */
	public static class Cell {
		final int row;
		final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		int index() {
			return row * 3 + column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);

		/** Set mode: the first draw is done; false when it was too short. */
		void onFirstSetComplete(boolean bSuccess);

		/** Set mode: the confirming draw is done; false when it differs from the first. */
		void onSecodeSetComplete(boolean bSuccess);
	}
}
