// Stands in for ActionBarSherlock 4.4.0's SearchView: a query field with a back arrow and public search and close calls.
package com.actionbarsherlock.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;

public class SearchView extends LinearLayout {

	public interface OnQueryTextListener {
		boolean onQueryTextSubmit(String query);

		boolean onQueryTextChange(String newText);
	}

	public interface OnCloseListener {
		boolean onClose();
	}

	private final ImageView mBack;
	private final EditText mQueryText;
	private OnQueryTextListener mOnQueryTextListener;
	private OnCloseListener mOnCloseListener;

	public SearchView(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		mBack = new ImageView(context);
		mBack.setScaleType(ImageView.ScaleType.CENTER);
		mBack.setVisibility(View.GONE);
		addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setId(R.id.abs__search_bar);
		mQueryText = new EditText(context);
		mQueryText.setId(R.id.abs__search_src_text);
		mQueryText.setBackgroundDrawable(null);
		mQueryText.setPadding(0, 0, 0, 0);
		mQueryText.setGravity(Gravity.CENTER_VERTICAL);
		mQueryText.setSingleLine(true);
		mQueryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		bar.addView(mQueryText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		addView(bar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

		mQueryText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mOnQueryTextListener != null) {
					mOnQueryTextListener.onQueryTextChange(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A submit the listener does not handle just puts the keyboard away.
		mQueryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Unlike the Android SearchView that ActionBarSherlock copies, an empty query is
				// also submitted here, and an unhandled one only hides the keyboard instead of
				// launching a search.
				if (mOnQueryTextListener == null
						|| !mOnQueryTextListener.onQueryTextSubmit(mQueryText.getText().toString())) {
					getImm().hideSoftInputFromWindow(getWindowToken(), 0);
				}
				return true;
			}
		});
	}

	public void setQueryHint(CharSequence hint) {
		mQueryText.setHint(hint);
	}

	public void setOnQueryTextListener(OnQueryTextListener listener) {
		mOnQueryTextListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mOnCloseListener = listener;
	}

	/**
	 * Shows the back arrow at the start of the view.
	 */
	public void setBackImageRes(int resId) {
		mBack.setImageResource(resId);
		mBack.setVisibility(View.VISIBLE);
	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		mBack.setOnClickListener(listener);
	}

	/**
	 * Focuses the query field and opens the keyboard.
	 */
	public void onSearchClicked() {
		mQueryText.requestFocus();
		getImm().showSoftInput(mQueryText, 0);
	}

	/**
	 * Clears the query and always reports the close, also when there was text to clear.
	 */
	public void onCloseClicked() {
		// The Android SearchView calls onClose only when the field is already empty; with text it
		// only clears it.
		if (!TextUtils.isEmpty(mQueryText.getText())) {
			mQueryText.setText("");
		}
		if (mOnCloseListener != null) {
			mOnCloseListener.onClose();
		}
	}

	private InputMethodManager getImm() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
