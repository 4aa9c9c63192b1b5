package com.zenlanor.privacysecurity.upgrade;

public interface DissmissReturnListener {
	/**
	 * obj is null from CheckingDialog and the checkbox state as a Boolean from UpgradEnableDialog.
	 */
	public void cancelCallback(Object obj);
	public void okCallback();
}
