/*
 * Defines the cross-process contract for handing batches of SecretInfo to the secret service for
 * encryption or decryption, and for stopping it. A service extends Stub and implements the three
 * methods. A client wraps the service binder with asInterface and calls them; Proxy marshals each
 * call into a Parcel, and Stub.onTransact unpacks it. Each batch carries its own callback binder,
 * through which its progress is reported back.
 */
package com.zenlanor.privacysecurity.secret;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the secret service: queue a batch to encrypt or decrypt, each with a
 * callback binder for its progress, or stop the workers.
 */
public interface ISecretMasterBinder extends IInterface
{

    public abstract void encrypt(SecretInfo[] secret, ISecretMasterCallbackBinder callback)
        throws RemoteException;

    public abstract void decrypt(SecretInfo[] secret, ISecretMasterCallbackBinder callback)
        throws RemoteException;

    public abstract void exit()
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements ISecretMasterBinder
    {

        private static final String DESCRIPTOR = "com.zenlanor.privacysecurity.secret.ISecretMasterBinder";
        /**
         * Proxy sends these numbers and onTransact dispatches on them, so both sides must change
         * together.
         */
        static final int TRANSACTION_encrypt = 1;
        static final int TRANSACTION_decrypt = 2;
        static final int TRANSACTION_exit = 3;

        /**
         * Gives the local object when the binder is in this process, otherwise a Proxy that
         * marshals calls. Null in gives null out.
         */
        public static ISecretMasterBinder asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against another interface registered under the same
            // descriptor; a same-process caller then gets direct calls without marshalling.
            if(local != null && (local instanceof ISecretMasterBinder))
                return (ISecretMasterBinder)local;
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

            case TRANSACTION_encrypt:
            // Encrypt and decrypt share one wire format, an array of SecretInfo followed by a
            // callback binder, and differ only in the method called.
            case TRANSACTION_decrypt:
            {
                // Rejects a parcel whose interface token is not this descriptor before anything is
                // read.
                data.enforceInterface(DESCRIPTOR);
                SecretInfo[] secret = data.createTypedArray(SecretInfo.CREATOR);
                // A null callback binder gives a null callback, so the service must handle a batch
                // that has nobody to report to.
                ISecretMasterCallbackBinder callback = ISecretMasterCallbackBinder.Stub.asInterface(data.readStrongBinder());
                if(code == TRANSACTION_encrypt)
                    encrypt(secret, callback);
                else
                    decrypt(secret, callback);
                // Marks success for the caller's readException.
                reply.writeNoException();
                break;
            }

            case TRANSACTION_exit:
                data.enforceInterface(DESCRIPTOR);
                exit();
                reply.writeNoException();
                break;

            default:
                // Other codes go to Binder's own handling.
                result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }


        private static class Proxy
            implements ISecretMasterBinder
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

            public void encrypt(SecretInfo[] secret, ISecretMasterCallbackBinder callback)
                throws RemoteException
            {
                send(TRANSACTION_encrypt, secret, callback);
            }

            public void decrypt(SecretInfo[] secret, ISecretMasterCallbackBinder callback)
                throws RemoteException
            {
                send(TRANSACTION_decrypt, secret, callback);
            }

            /**
             * Shared by encrypt and decrypt; the write order here (token, typed array, binder)
             * must match the read order in onTransact.
             */
            private void send(int code, SecretInfo[] secret, ISecretMasterCallbackBinder callback)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedArray(secret, 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous, so the client blocks until the service
                    // method returns.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows on the client any exception the service side recorded in the reply.
                    reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void exit()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_exit, data, reply, 0);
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
            // Registering this object under the descriptor is what lets asInterface return it
            // directly in the same process.
            attachInterface(this, DESCRIPTOR);
        }
    }

}
