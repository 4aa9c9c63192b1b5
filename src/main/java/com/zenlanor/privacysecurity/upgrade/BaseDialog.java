/*
 * Base for the upgrade dialogs. It offers two layouts, so a subclass inflates exactly one and
 * passes its root view to setView. The view fields of a layout stay null until that layout's
 * inflate method runs. Button handlers in subclasses report through the listener, and each of them
 * skips the callback when no listener is set.
 */
package com.zenlanor.privacysecurity.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.applock.R;
import com.mm.applock.cmview.MyAlertDialog;

public class BaseDialog extends MyAlertDialog {
	protected View layout01;
	protected View layout02;

	public BaseDialog(Context context) {
		super(context);
	}

	/**
	 * Public and possibly null; every subclass checks it before calling.
	 */
	public DissmissReturnListener mDissmissReturnListener;

	/**
	 * set the listener callback
	 * @param mDissmissReturnListener
	 */
	public void setDissmissReturnListener(DissmissReturnListener mDissmissReturnListener) {
		this.mDissmissReturnListener = mDissmissReturnListener;
	}

	/**
	 * Views of the first layout: a text line, a progress image and a seek bar. Subclasses hide
	 * whichever they do not need.
	 */
	protected TextView dialog_content_tv;
	protected ImageView dialog_content_progress;
	protected SeekBar dialog_content_seekbar;

	protected void inflaterLayout01(Context context) {
		// Inflated with no parent, because the dialog attaches the view itself through setView.
		layout01 = LayoutInflater.from(context).inflate(R.layout.upgrade_dialog_layout01, null);
		dialog_content_tv = (TextView) layout01.findViewById(R.id.dialog_content_tv);
		dialog_content_progress = (ImageView) layout01.findViewById(R.id.dialog_content_progress);
		dialog_content_seekbar = (SeekBar) layout01.findViewById(R.id.dialog_content_seekbar);
	}

	/**
	 * Views of the second layout: three text lines and a checkbox inside its own row, which can be
	 * hidden as one unit.
	 */
	protected TextView dialog_content_tv1;
	protected TextView dialog_content_tv2;
	protected TextView dialog_content_tv3;
    protected LinearLayout dialog_content_lllayout;
	protected CheckBox dialog_content_cb;

	protected void inflaterLayout02(Context context) {
		layout02 = LayoutInflater.from(context).inflate(R.layout.upgrade_dialog_layout02, null);
		dialog_content_tv1 = (TextView) layout02.findViewById(R.id.dialog_content_tv1);
		dialog_content_tv2 = (TextView) layout02.findViewById(R.id.dialog_content_tv2);
		dialog_content_tv3 = (TextView) layout02.findViewById(R.id.dialog_content_tv3);
        dialog_content_lllayout = (LinearLayout) layout02.findViewById(R.id.dialog_content_lllayout);
		dialog_content_cb = (CheckBox) layout02.findViewById(R.id.dialog_content_cb);
	}
}
