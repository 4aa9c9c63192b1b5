/*
 * Shows download progress on a non-draggable seek bar inside a BaseDialog layout, with a Cancel
 * button that reports to the dissmiss-return listener. UpgradeExecutor drives it by calling setMax
 * and setProgress from its download listener.
 */
package com.zenlanor.privacysecurity.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.mm.applock.R;

public class UpgradingDialog extends BaseDialog {

	public UpgradingDialog(Context context, Object[] parames) {
		super(context);
		// Called first because the view fields used below are read right after it.
		inflaterLayout01(context);

		dialog_content_progress.setVisibility(View.GONE);
		dialog_content_tv.setText("Upgrading, please wait...");

		setIcon(R.drawable.upgrade_ic_upgrade);
		setTitle("Upgrading");
		setView(layout01);

		setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener may be unset, so Cancel then only closes the dialog; cancelCallback
				// always receives null here.
				if (mDissmissReturnListener != null) {
					mDissmissReturnListener.cancelCallback(null);
				}
			}
		});

		// Returning true consumes every touch, so the user cannot drag the progress bar.
		dialog_content_seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return true;
			}
		});
	}

	public void setMax(int value) {
		dialog_content_seekbar.setMax(value);
	}

	public void setProgress(int value) {
		dialog_content_seekbar.setProgress(value);
	}

}
