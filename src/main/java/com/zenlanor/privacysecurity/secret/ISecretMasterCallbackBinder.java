/*
 * Defines the progress channel from the secret service back to the client for one batch: a start
 * and a completion event per item, then either an interrupt with a result code or a final
 * completion. The client implements Stub and passes it with the batch. The service receives it
 * through asInterface as a Proxy, and each event is a synchronous transaction, so the service's
 * worker waits for the client to accept every event. SecretInfo travels behind a presence flag, so
 * events may carry a null info.
 */
package com.zenlanor.privacysecurity.secret;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the secret service reports the progress of one encrypt or
 * decrypt batch back to the client.
 */
public interface ISecretMasterCallbackBinder extends IInterface
{

    public abstract void onSingleStart(int sumTotal, int index, SecretInfo info)
        throws RemoteException;

    public abstract void onSingleComplete(int sumTotal, int index, int result, SecretInfo info)
        throws RemoteException;

    public abstract void onInterrupt(int result)
        throws RemoteException;

    public abstract void onComplete()
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements ISecretMasterCallbackBinder
    {

        private static final String DESCRIPTOR = "com.zenlanor.privacysecurity.secret.ISecretMasterCallbackBinder";
        /**
         * Codes are matched by number between Proxy and onTransact, so both ends must use the same
         * table.
         */
        static final int TRANSACTION_onSingleStart = 1;
        static final int TRANSACTION_onSingleComplete = 2;
        static final int TRANSACTION_onInterrupt = 3;
        static final int TRANSACTION_onComplete = 4;

        /**
         * Gives the local object when the binder is in this process, otherwise a Proxy that
         * marshals calls. Null in gives null out.
         */
        public static ISecretMasterCallbackBinder asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            // A local object of the right type is used directly, skipping parcels altogether;
            // anything else is wrapped in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if(local != null && (local instanceof ISecretMasterCallbackBinder))
                return (ISecretMasterCallbackBinder)local;
            else
                return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            boolean result = true;
            switch(code)
            {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;

            case TRANSACTION_onSingleStart:
            {
                // Fields are read in the exact order Proxy.onSingleStart writes them: sumTotal,
                // index, then the flagged info.
                data.enforceInterface(DESCRIPTOR);
                int sumTotal = data.readInt();
                int index = data.readInt();
                SecretInfo info = readInfo(data);
                onSingleStart(sumTotal, index, info);
                reply.writeNoException();
                break;
            }

            case TRANSACTION_onSingleComplete:
            {
                data.enforceInterface(DESCRIPTOR);
                int sumTotal = data.readInt();
                int index = data.readInt();
                // Here the result int sits between index and info, matching
                // Proxy.onSingleComplete.
                int res = data.readInt();
                SecretInfo info = readInfo(data);
                onSingleComplete(sumTotal, index, res, info);
                reply.writeNoException();
                break;
            }

            case TRANSACTION_onInterrupt:
                data.enforceInterface(DESCRIPTOR);
                // onInterrupt carries only the result code; onComplete below carries nothing but
                // the token.
                onInterrupt(data.readInt());
                reply.writeNoException();
                break;

            case TRANSACTION_onComplete:
                data.enforceInterface(DESCRIPTOR);
                onComplete();
                reply.writeNoException();
                break;

            default:
                result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }

        // A leading int tells whether a SecretInfo follows (1) or the value was null (0).
        static SecretInfo readInfo(Parcel parcel)
        {
            if(parcel.readInt() != 0)
                return SecretInfo.CREATOR.createFromParcel(parcel);
            return null;
        }

        /**
         * Counterpart of readInfo: writes 1 followed by the info's own parcel form, or just 0 for
         * null. E.g. onSingleComplete(5, 2, r, null) sends the token, then 5, 2, r and 0.
         */
        static void writeInfo(Parcel parcel, SecretInfo info)
        {
            if(info != null)
            {
                parcel.writeInt(1);
                info.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
        }


        /**
         * Each method writes its arguments in the order onTransact reads them back.
         */
        private static class Proxy
            implements ISecretMasterCallbackBinder
        {

            private IBinder mRemote;

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onSingleStart(int sumTotal, int index, SecretInfo info)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sumTotal);
                    data.writeInt(index);
                    writeInfo(data, info);
                    // The sending thread is held here until the client's handler has run.
                    mRemote.transact(TRANSACTION_onSingleStart, data, reply, 0);
                    // An exception the client recorded while handling the event is rethrown here,
                    // on the service side.
                    reply.readException();
                }
                finally
                {
                    // Recycled in finally, so a failed transaction still returns both parcels to
                    // the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onSingleComplete(int sumTotal, int index, int result, SecretInfo info)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sumTotal);
                    data.writeInt(index);
                    data.writeInt(result);
                    writeInfo(data, info);
                    mRemote.transact(TRANSACTION_onSingleComplete, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onInterrupt(int result)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    mRemote.transact(TRANSACTION_onInterrupt, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onComplete()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onComplete, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


        public Stub()
        {
            // Attaching under the descriptor lets asInterface hand back this object itself when
            // client and service share a process.
            attachInterface(this, DESCRIPTOR);
        }
    }

}
