/*
 * Builds one settings row by inflating R.layout.view_setting_item into itself as a horizontal,
 * vertically centred LinearLayout, looking up its title, content and toggle once. Callers fill the
 * row through the setters. Because onInterceptTouchEvent takes every touch, clicks go to the row's
 * own listener, and the toggle changes only through setToggleOn.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.applock.R;

/**
 * A settings row: a title, an optional second line and an optional switch. The switch only shows
 * the state; the whole row takes the click.
 */
public class SettingItemView extends LinearLayout {
	private TextView mTitle;
	private TextView mContent;
	private CompoundButton mToggle;

	public SettingItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Inflates with this as the root, so the layout's views become children of the row and the
		// findViewById calls below can reach them.
		inflate(context, R.layout.view_setting_item, this);
		mTitle = (TextView) findViewById(R.id.tv_setting_item_title);
		mContent = (TextView) findViewById(R.id.tv_setting_item_content);
		mToggle = (CompoundButton) findViewById(R.id.sw_setting_item_toggle);
	}

	/**
	 * Touches never reach the switch, so it cannot be dragged and the row gets every click.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * An empty content hides the second line.
	 */
	public void setContent(String content) {
		mContent.setText(content);
		// TextUtils.isEmpty treats both null and "" as empty, so either one hides the line.
		mContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
	}

	public void setContentWithAnim(String content) {
		setContent(content);
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		// Fades the content in over 300 ms after the text has changed. Empty text is already gone,
		// so nothing is seen.
		anim.setDuration(300);
		mContent.startAnimation(anim);
	}

	public String getContentText() {
		// Returns the text even while the line is hidden, and "" after setContent("").
		return mContent.getText().toString();
	}

	public void setShowToggle(boolean show) {
		mToggle.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The state is set at once, so isToggleOn reports it even while the thumb still moves.
	 */
	public void setToggleOn(boolean on, boolean animate) {
		mToggle.setChecked(on);
		if (!animate) {
			// Skips the drawable transition so the switch shows the new state at once, for example
			// when a row is first filled.
			mToggle.jumpDrawablesToCurrentState();
		}
	}

	public boolean isToggleOn() {
		return mToggle.isChecked();
	}
}
