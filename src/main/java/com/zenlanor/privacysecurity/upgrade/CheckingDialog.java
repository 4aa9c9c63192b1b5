/*
 * Shows a "checking for upgrade" dialog with a spinning progress image and a cancel button. Cancel
 * reports to the listener with a null checkbox state, since this dialog has no checkbox.
 */
package com.zenlanor.privacysecurity.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.mm.applock.R;

public class CheckingDialog extends BaseDialog {

	public CheckingDialog(final Context context, Object[] parames) {
		super(context);
		inflaterLayout01(context);
		// Only the progress image is shown, so the seek bar is hidden.
		dialog_content_seekbar.setVisibility(View.GONE);
		dialog_content_tv.setText(R.string.Upgrad_checking_dialog_content);
		setIcon(R.drawable.upgrade_ic_upgrade);
		setTitle(context.getString(R.string.Upgrad_Enable_OK));
		setView(layout01);
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mDissmissReturnListener != null) {
					mDissmissReturnListener.cancelCallback(null);
				}
			}
		});
		// The rotation is queued on the view with post instead of being started at once inside the
		// constructor. A linear interpolator keeps the spin at a constant speed.
		dialog_content_progress.post(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.upgrade_loader_rotate);
				LinearInterpolator lir = new LinearInterpolator();
				animation.setInterpolator(lir);
				dialog_content_progress.startAnimation(animation);
			}
		});
	}

}
