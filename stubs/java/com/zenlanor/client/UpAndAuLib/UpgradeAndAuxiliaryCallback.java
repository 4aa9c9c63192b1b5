// Stands in for the maker's upgrade library: the answer of an update check.
package com.zenlanor.client.UpAndAuLib;

import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;

public interface UpgradeAndAuxiliaryCallback {
	/**
	 * Called on a worker thread; null means the check failed.
	 */
	void onCallback(ULibResponse response);
}
