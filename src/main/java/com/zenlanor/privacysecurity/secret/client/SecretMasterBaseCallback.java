/*
 * Implements every ISecretMasterCallbackBinder callback as an empty method, so subclasses override
 * only the events they need. onInterrupt, which neither of the manager's callbacks overrides, is
 * therefore silently dropped.
 */
package com.zenlanor.privacysecurity.secret.client;

import android.os.RemoteException;

import com.zenlanor.privacysecurity.secret.ISecretMasterCallbackBinder;
import com.zenlanor.privacysecurity.secret.SecretInfo;

public class SecretMasterBaseCallback extends ISecretMasterCallbackBinder.Stub {

    @Override
    public void onSingleStart(int sumTotal, int index, SecretInfo info)
            throws RemoteException {

    }

    @Override
    public void onSingleComplete(int sumTotal, int index, int result,
                                 SecretInfo info) throws RemoteException {

    }

    @Override
    public void onInterrupt(int result) throws RemoteException {

    }

    @Override
    public void onComplete() throws RemoteException {

    }
}
