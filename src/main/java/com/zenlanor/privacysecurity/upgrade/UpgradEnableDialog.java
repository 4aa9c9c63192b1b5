/*
 * Offers an available upgrade through the second layout, showing version, formatted size and
 * description. Confirm reports okCallback; cancel reports the checkbox state as a Boolean. The
 * checkbox row appears only when setCheckedShow(true) was called before show.
 */
package com.zenlanor.privacysecurity.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.mm.applock.R;

import java.text.DecimalFormat;

public class UpgradEnableDialog extends BaseDialog {
	/**
	 * Defaults to false, which hides the checkbox row at show time.
	 */
	boolean isShow = false;

	/**
	 * Inflates no layout, so the view fields stay null with this constructor.
	 */
	public UpgradEnableDialog(Context context, Object[] parames) {
		super(context);
	}

	public UpgradEnableDialog(Context context, String version, long size, String description) {
		super(context);
		inflaterLayout02(context);
		setIcon(R.drawable.upgrade_ic_report);
		setTitle(context.getString(R.string.Upgrad_Enable_title));
		setView(layout02);
		setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mDissmissReturnListener != null) {
					// Passes the checkbox state boxed as a Boolean, matching what the listener
					// expects from this dialog.
					mDissmissReturnListener.cancelCallback(new Boolean(dialog_content_cb.isChecked()));
				}
			}
		});
		setPositiveButton(R.string.Upgrad_Enable_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mDissmissReturnListener != null) {
					mDissmissReturnListener.okCallback();
				}
			}
		});
		dialog_content_tv1.setText(context.getResources().getString(R.string.Upgrad_Enable_versionname, version));
        dialog_content_tv2.setText(getSize(size));
		dialog_content_tv3.setText(description);
	}

	public void setCheckedShow(boolean b) {
		isShow = b;
	}

	@Override
	public void show() {
		// Visibility is applied here and not in setCheckedShow, so the flag must be set before
		// show is called.
		if (!isShow) {
			dialog_content_lllayout.setVisibility(View.GONE);
		}
		super.show();
	}

	/**
	 * Below 1024 the size is printed in bytes without decimals, such as 500 giving "500b".
	 * Otherwise it is divided by 1024 once or twice with two decimals, such as 1536 giving
	 * "1.50kb" and 2097152 giving "2.00mb".
	 */
	private String getSize(long size) {
		String retSizeStr = "";
        if (size < 1024) {
        	retSizeStr = size + "b";
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            double dSize = size;
            if (size < 1048576) {
                double fSize = dSize / 1024;
                retSizeStr = df.format(fSize) + "kb";
            } else {
                double fSize = dSize / 1024 / 1024;
                retSizeStr = df.format(fSize) + "mb";
            }
        }
        return retSizeStr;
    }

}
