/*
 * Handler that unpacks the messages posted by SecretMasterManager back into typed callbacks on the
 * handler's own thread. Start and single-complete messages carry the total in arg1, the index in
 * arg2 and the SecretInfo in obj. Error messages carry the result code in arg1. Any other what
 * value is ignored.
 */
package com.zenlanor.privacysecurity.secret.client;

import android.os.Handler;
import android.os.Message;

import com.zenlanor.privacysecurity.secret.SecretInfo;

public abstract class SecretMasterObserver extends Handler {

    /**
     * These values must match the what codes set by SecretMasterManager's callbacks.
     */
    public static final int ON_SINGLE_START = 1;
    public static final int ON_SINGLE_COMPLETE = 2;
    public static final int ON_COMPLETE = 3;
    public static final int ON_ERROR = 4;

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case ON_SINGLE_START:
                onSingleStart(msg.arg1, msg.arg2, (SecretInfo) msg.obj);
                break;

            case ON_SINGLE_COMPLETE:
                onSingleComplete(msg.arg1, msg.arg2, (SecretInfo) msg.obj);
                break;

            case ON_COMPLETE:
                onComplete();
                break;

            case ON_ERROR:
                // Error messages carry no index, so onError receives only the code and the entry.
                onError(msg.arg1, (SecretInfo) msg.obj);
                break;

            default:
                break;
        }
    }

    protected abstract void onSingleStart(int total, int index, SecretInfo info);

    protected abstract void onSingleComplete(int total, int index, SecretInfo info);

    protected abstract void onComplete();

    protected abstract void onError(int errorCode, SecretInfo info);

}
