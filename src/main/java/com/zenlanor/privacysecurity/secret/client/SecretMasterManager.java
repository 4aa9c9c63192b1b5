/*
 * Process-wide client that binds to SecretMasterService and forwards encrypt and decrypt batches
 * to it through ISecretMasterBinder. The constructor starts the binding. When the connection
 * arrives, the proxy is stored and any batches queued while it was missing are replayed. encrypt
 * and decrypt wait briefly for the proxy; if it is still absent, they queue the batch and bind
 * again. Otherwise they send the batch with a callback that turns each remote event into a Message
 * posted to the caller's SecretMasterObserver, so observer methods run on that handler's thread.
 * Both queues are guarded by the instance lock.
 */
package com.zenlanor.privacysecurity.secret.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.secret.ISecretMasterBinder;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.service.SecretMasterService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecretMasterManager {

    // Set on the main thread, read by callers on any thread.
    private volatile ISecretMasterBinder mSecretMasterProxy;
    // 加密、解密任务队列
    private Map<List<SecretInfo>, SecretMasterObserver> mEncryptTaskQueue = new HashMap<>();
    /**
     * Both queues are keyed by the batch list itself. HashMap compares lists by equals, so two
     * equal lists share one entry and the later observer replaces the earlier one.
     */
    private Map<List<SecretInfo>, SecretMasterObserver> mDecryptTaskQueue = new HashMap<>();
    private static SecretMasterManager sSecretMasterManager;

    /**
     * Double-checked lazy creation; the first call also starts the service binding through the
     * constructor.
     */
    public static SecretMasterManager getInstance() {
        if (sSecretMasterManager == null) {
            synchronized (SecretMasterManager.class) {
                if (sSecretMasterManager == null) {
                    sSecretMasterManager = new SecretMasterManager();
                }
            }
        }
        return sSecretMasterManager;
    }

    private SecretMasterManager() {
        prepareBinder();
    }

    private class SecretServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSecretMasterProxy = ISecretMasterBinder.Stub.asInterface(service);
            // The proxy is stored before the replay so the replayed calls find it set and skip
            // their wait.
            checkTaskQueue();
        }

        /**
         * The old proxy is kept. A later call through it that fails with DeadObjectException
         * queues its batch and binds again.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private void prepareBinder() {
        // Each call binds again with a new connection object; BIND_AUTO_CREATE starts the service
        // if it is not running.
        PrivacySecurityApplication.getInstance().bindService(new Intent(PrivacySecurityApplication.getInstance(), SecretMasterService.class), new SecretServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    /**
     * Each queue is replayed from a copy and emptied first, since a replayed call that fails queues
     * its batch again. Callers on other threads queue under the same lock.
     */
    private synchronized void checkTaskQueue() {
        if (mEncryptTaskQueue.size() > 0) {
            final Set<Map.Entry<List<SecretInfo>, SecretMasterObserver>> entryset = new HashMap<>(mEncryptTaskQueue).entrySet();
            mEncryptTaskQueue.clear();
            for (Map.Entry<List<SecretInfo>, SecretMasterObserver> entry : entryset) {
                // encrypt runs while this method holds the instance lock; its own
                // synchronized(this) re-enters, since Java monitors are reentrant.
                encrypt(entry.getKey(), entry.getValue());
            }
        }
        if (mDecryptTaskQueue.size() > 0) {
            final Set<Map.Entry<List<SecretInfo>, SecretMasterObserver>> entryset = new HashMap<>(mDecryptTaskQueue).entrySet();
            mDecryptTaskQueue.clear();
            for (Map.Entry<List<SecretInfo>, SecretMasterObserver> entry : entryset) {
                decrypt(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A null list throws here before any waiting. The list is turned into an array because the
     * AIDL call takes SecretInfo[].
     */
    public void encrypt(List<SecretInfo> originInfoList, final SecretMasterObserver observer) {
        SecretInfo[] originInfos = originInfoList.toArray(new SecretInfo[originInfoList.size()]);

        int i = 1;
        // i runs from 1 to 9, giving at most nine 50 ms sleeps (about 450 ms) on the calling
        // thread. The connection callback arrives on the main thread, so a call made there right
        // after binding cannot see the proxy during these sleeps.
        while (mSecretMasterProxy == null && i < 10) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
        }

        // A queued batch returns without any observer call; it is sent again only when a
        // connection arrives.
        if (mSecretMasterProxy == null) {
            synchronized (this) {
                mEncryptTaskQueue.put(originInfoList, observer);
            }
            prepareBinder();
            return;
        }
        try {
            // These callbacks run on a binder thread; posting Messages to the observer moves the
            // work onto the handler's thread.
            mSecretMasterProxy.encrypt(originInfos, new SecretMasterBaseCallback() {

                @Override
                public void onSingleStart(int sumTotal, int index,
                                          SecretInfo info) throws RemoteException {
                    if (observer != null) {
                        // obtainMessage ties the message to this observer as its target.
                        Message msg = observer.obtainMessage();
                        msg.what = SecretMasterObserver.ON_SINGLE_START;
                        msg.arg1 = sumTotal;
                        msg.arg2 = index;
                        msg.obj = info;
                        observer.sendMessage(msg);
                    }

                }

                @Override
                public void onSingleComplete(int sumTotal, int index, int result,
                                             SecretInfo info) throws RemoteException {
                    if (observer != null) {
                        // Any result other than THAT_IS_OK is sent as ON_ERROR, with the code in
                        // arg1 and no index.
                        if (result == SecretMasterConstant.THAT_IS_OK) {
                            Message msg = observer.obtainMessage();
                            msg.what = SecretMasterObserver.ON_SINGLE_COMPLETE;
                            msg.arg1 = sumTotal;
                            msg.arg2 = index;
                            msg.obj = info;
                            observer.sendMessage(msg);
                        } else {
                            Message msg = observer.obtainMessage();
                            msg.what = SecretMasterObserver.ON_ERROR;
                            msg.arg1 = result;
                            msg.obj = info;
                            observer.sendMessage(msg);
                        }
                    }

                }

                @Override
                public void onComplete() throws RemoteException {
                    if (observer != null) {
                        Message msg = observer.obtainMessage();
                        msg.what = SecretMasterObserver.ON_COMPLETE;
                        observer.sendMessage(msg);
                    }

                }
            });
        } catch (RemoteException e) {
            // If the service's process died, the batch is queued and sent again when the rebind
            // connects.
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                synchronized (this) {
                    mEncryptTaskQueue.put(originInfoList, observer);
                }
            }
            // Binding is retried for every RemoteException, but only a DeadObjectException keeps
            // the batch. Other failures drop it without notifying the observer.
            prepareBinder();
        }
    }

    /**
     * Same flow as encrypt, using the decrypt queue and the service's decrypt call.
     */
    public void decrypt(List<SecretInfo> encryptInfoList, final SecretMasterObserver observer) {
        SecretInfo[] encryptInfos = encryptInfoList.toArray(new SecretInfo[encryptInfoList.size()]);

        int i = 1;
        while (mSecretMasterProxy == null && i < 10) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
        }

        if (mSecretMasterProxy == null) {
            synchronized (this) {
                mDecryptTaskQueue.put(encryptInfoList, observer);
            }
            prepareBinder();
            return;
        }

        try {
            mSecretMasterProxy.decrypt(encryptInfos, new SecretMasterBaseCallback() {

                @Override
                public void onSingleStart(int sumTotal, int index, SecretInfo info)
                        throws RemoteException {
                    if (observer != null) {
                        // Message.obtain() has no target, but sendMessage sets it to the observer,
                        // so delivery matches encrypt's obtainMessage.
                        Message msg = Message.obtain();
                        msg.what = SecretMasterObserver.ON_SINGLE_START;
                        msg.arg1 = sumTotal;
                        msg.arg2 = index;
                        msg.obj = info;
                        observer.sendMessage(msg);
                    }
                }

                @Override
                public void onSingleComplete(int sumTotal, int index, int result,
                                             SecretInfo info) throws RemoteException {
                    if (observer != null) {
                        if (result == SecretMasterConstant.THAT_IS_OK) {
                            Message msg = Message.obtain();
                            msg.what = SecretMasterObserver.ON_SINGLE_COMPLETE;
                            msg.arg1 = sumTotal;
                            msg.arg2 = index;
                            msg.obj = info;
                            observer.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = SecretMasterObserver.ON_ERROR;
                            msg.arg1 = result;
                            msg.obj = info;
                            observer.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onComplete() throws RemoteException {
                    if (observer != null) {
                        Message msg = Message.obtain();
                        msg.what = SecretMasterObserver.ON_COMPLETE;
                        observer.sendMessage(msg);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                synchronized (this) {
                    mDecryptTaskQueue.put(encryptInfoList, observer);
                }
            }
            prepareBinder();
        }
    }

    /**
     * Asks the service to exit if a proxy exists. It neither unbinds nor clears the proxy, so
     * later calls still use that proxy.
     */
    public void release() {
        if (mSecretMasterProxy != null) {
            try {
                mSecretMasterProxy.exit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
