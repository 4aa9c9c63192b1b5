/*
 * Informs the user through the first layout with text only, hiding both progress views. Its single
 * confirm button reports okCallback to the listener.
 */
package com.zenlanor.privacysecurity.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mm.applock.R;

public class UpgradDisableDialog extends BaseDialog {

	public UpgradDisableDialog(Context context, Object[] parames) {
		super(context);
		inflaterLayout01(context);
		dialog_content_progress.setVisibility(View.GONE);
		dialog_content_seekbar.setVisibility(View.GONE);
		dialog_content_tv.setText(R.string.Upgrad_Disable_content);
		setIcon(R.drawable.upgrade_ic_upgrade);
		setTitle(context.getString(R.string.Upgrad_Enable_OK));
		setView(layout01);
		setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mDissmissReturnListener != null) {
					mDissmissReturnListener.okCallback();
				}
			}
		});
	}

}
