/*
 * Extends a plain Dialog with a fixed layout whose parts are looked up once in the constructor.
 * Each setter fills one part and makes it visible. setButton wires a button to its listener with
 * the DialogInterface button code and shows the button bar. Builder creates its dialog at once, so
 * its setters act immediately and create and show hand back that same instance.
 */
package com.mm.applock.cmview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.applock.R;

/**
 * The app's alert dialog: an optional icon and title, a message, a custom view and up to two
 * buttons. Parts that are not set stay hidden. A button calls its listener and then dismisses.
 */
public class MyAlertDialog extends Dialog {
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mMessage;
	private FrameLayout mCustom;
	private Button mNegative;
	private Button mPositive;

	public MyAlertDialog(Context context) {
		super(context);
		// Must come before setContentView, since a window feature can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_my_alert);
		// Colour 0 is fully transparent, so only the layout draws. The window is then sized full
		// width and as tall as its content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mIcon = (ImageView) findViewById(R.id.iv_my_alert_icon);
		mTitle = (TextView) findViewById(R.id.tv_my_alert_title);
		mMessage = (TextView) findViewById(R.id.tv_my_alert_message);
		mCustom = (FrameLayout) findViewById(R.id.fl_my_alert_custom);
		mNegative = (Button) findViewById(R.id.btn_my_alert_negative);
		mPositive = (Button) findViewById(R.id.btn_my_alert_positive);
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
		mIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Empty or null text hides the title view again.
		super.setTitle(title);
		mTitle.setText(title);
		mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		mMessage.setText(message);
		mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	public void setView(View view) {
		// Replaces any earlier custom view, so only one is shown.
		mCustom.removeAllViews();
		mCustom.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mCustom.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		// The text comes from resources; unlike the negative button, there is no CharSequence
		// form.
		setButton(mPositive, getContext().getText(textId), listener, BUTTON_POSITIVE);
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setNegativeButton(getContext().getText(textId), listener);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(mNegative, text, listener, BUTTON_NEGATIVE);
	}

	/** Shows the positive button in the accent colour, for a suggested action. */
	public void setPositiveInFocuse() {
		mPositive.setTextColor(getContext().getResources().getColor(R.color.my_alert_positive_focus));
	}

	/** Shows the positive button in red, for an action that destroys data. */
	public void setPositiveInWarning() {
		mPositive.setTextColor(getContext().getResources().getColor(R.color.my_alert_positive_warning));
	}

	private void setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
			final int which) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// The button row appears with the first button set; a button never set stays hidden inside
		// it.
		findViewById(R.id.ll_my_alert_buttons).setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener still dismisses.
				if (listener != null) {
					// The which code lets one listener serve both buttons.
					listener.onClick(MyAlertDialog.this, which);
				}
				// Dismissal comes after the listener, so the listener still sees the dialog
				// showing.
				dismiss();
			}
		});
	}

	/**
	 * Collects the parts of a MyAlertDialog. Each setter goes straight to the dialog that create()
	 * returns.
	 */
	public static class Builder {
		/**
		 * Made in the constructor, so one Builder always yields one dialog that its setters change
		 * directly.
		 */
		private final MyAlertDialog mDialog;

		public Builder(Context context) {
			mDialog = new MyAlertDialog(context);
		}

		public Builder setTitle(int titleId) {
			mDialog.setTitle(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mDialog.setTitle(title);
			return this;
		}

		public Builder setMessage(int messageId) {
			mDialog.setMessage(mDialog.getContext().getText(messageId));
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mDialog.setMessage(message);
			return this;
		}

		public Builder setView(View view) {
			mDialog.setView(view);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mDialog.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mDialog.setNegativeButton(textId, listener);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mDialog.setCancelable(cancelable);
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mDialog.setOnCancelListener(listener);
			return this;
		}

		public Builder setPositiveInFocuse() {
			mDialog.setPositiveInFocuse();
			return this;
		}

		public Builder setPositiveInWarning() {
			mDialog.setPositiveInWarning();
			return this;
		}

		public MyAlertDialog create() {
			// Every call returns the same dialog object.
			return mDialog;
		}

		public MyAlertDialog show() {
			// Returns the shown dialog so the caller can dismiss it later.
			mDialog.show();
			return mDialog;
		}
	}
}
