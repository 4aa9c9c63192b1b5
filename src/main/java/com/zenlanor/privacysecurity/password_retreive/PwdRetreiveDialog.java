/*
 * Runs a two-step dialog over the given activity: it first shows the send layout, whose send
 * callback swaps the dialog's content for the code form. The code form compares the typed text
 * with the code held in GlobPre. A match sets the password command, opens the picker for the
 * current unlock type and ends both the dialog and the activity. A miss shakes an error label and
 * leaves the dialog open for another try.
 */
package com.zenlanor.privacysecurity.password_retreive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.zenlanor.privacysecurity.PickNumberActivity;
import com.zenlanor.privacysecurity.PickPatternActivity;
import com.zenlanor.privacysecurity.command.CommandManager;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.mm.applock.R;

/**
 * Forgotten password without a Google account: sends a code to the e-mail address, then asks for
 * it. The right code opens the screen for a new password of the current unlock type and closes
 * the lock screen.
 */
public class PwdRetreiveDialog extends Dialog {

	private Activity mActivity;

	public PwdRetreiveDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		// Must come before setContentView; Android rejects window features requested after content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new PwdRetreiveSendLayout(activity) {

			@Override
			protected void onClickSend(Context context) {
				// Replaces the send layout with the code form in the same dialog window, which
				// keeps the full width set below.
				showCodeView();
			}

			@Override
			protected void onCLickCacel(Context context) {
				dismiss();
			}
		});
		// Full width (after setContentView, which sizes a floating window to its content), so the
		// code step keeps the width of the send step.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void showCodeView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_pwd_retreive_code, null);
		final EditText et = (EditText) view.findViewById(R.id.et_pwd_retreive_code);
		final View errorView = view.findViewById(R.id.tv_pwd_retreive_code_error);
		view.findViewById(R.id.tv_pwd_retreive_code_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = GlobPre.getIns(mActivity).getAuthCode();
				// Both sides are trimmed, so stray spaces do not fail a correct code; an empty or
				// null stored code never matches, so no input passes before a code exists.
				if (!TextUtils.isEmpty(code) && code.trim().equals(et.getText().toString().trim())) {
					// The command is placed in CommandManager before startActivity, so it is
					// already in place when the new screen runs.
					CommandManager.getInstance().setPwdCommand(new PwdCmdImplFromRetreive());
					// Any unlock type other than the pattern type opens the number picker.
					boolean bPattern = GlobPre.getIns(mActivity).getUnlockType() == GlobPre.UNLOCK_TYPE_PATTERN;
					mActivity.startActivity(new Intent(mActivity,
							bPattern ? PickPatternActivity.class : PickNumberActivity.class));
					// The dialog is dismissed before its activity finishes, so its window is not
					// left attached to a finishing activity.
					dismiss();
					mActivity.finish();
				} else {
					// The label stays visible after a miss; a later correct code dismisses the
					// whole dialog anyway.
					errorView.setVisibility(View.VISIBLE);
					errorView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake_y));
				}
			}
		});
		view.findViewById(R.id.tv_pwd_retreive_code_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
	}
}
