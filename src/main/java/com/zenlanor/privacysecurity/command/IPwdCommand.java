/*
 * The password screens reach these methods through CommandManager, so one screen can end
 * differently in each flow.
 */
package com.zenlanor.privacysecurity.command;

import android.app.Activity;
import android.widget.EditText;

/**
 * What the new-password screens do at their ends; each way into them has its own implementation.
 */
public interface IPwdCommand {

	/** Back on the first step. */
	void onResetPwdBack(Activity act);

	/** The new password is saved and a security e-mail is still wanted. */
	void onResetPwdComplete(Activity act);

	/** Fills an e-mail field with the address this flow knows. */
	void setEmailAddrView(EditText et);

	void saveEmailAddr(boolean isSave, String addr, Activity act);
}
