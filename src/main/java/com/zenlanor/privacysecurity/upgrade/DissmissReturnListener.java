package com.zenlanor.privacysecurity.upgrade;

public interface DissmissReturnListener {
	/**
	 * checkboxState is null from CheckingDialog and the checkbox state as a Boolean from UpgradEnableDialog.
	 */
	public void cancelCallback(Object checkboxState);
	public void okCallback();
}
