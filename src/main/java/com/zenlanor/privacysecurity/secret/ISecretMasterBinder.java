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
        static final int TRANSACTION_encrypt = 1;
        static final int TRANSACTION_decrypt = 2;
        static final int TRANSACTION_exit = 3;

        /**
         * Gives the local object when the binder is in this process, otherwise a Proxy that
         * marshals calls. Null in gives null out.
         */
        public static ISecretMasterBinder asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof ISecretMasterBinder))
                return (ISecretMasterBinder)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            boolean result = true;
            switch(i)
            {
            case INTERFACE_TRANSACTION:
                parcel1.writeString(DESCRIPTOR);
                break;

            case TRANSACTION_encrypt:
            case TRANSACTION_decrypt:
            {
                parcel.enforceInterface(DESCRIPTOR);
                SecretInfo[] secret = parcel.createTypedArray(SecretInfo.CREATOR);
                ISecretMasterCallbackBinder callback = ISecretMasterCallbackBinder.Stub.asInterface(parcel.readStrongBinder());
                if(i == TRANSACTION_encrypt)
                    encrypt(secret, callback);
                else
                    decrypt(secret, callback);
                parcel1.writeNoException();
                break;
            }

            case TRANSACTION_exit:
                parcel.enforceInterface(DESCRIPTOR);
                exit();
                parcel1.writeNoException();
                break;

            default:
                result = super.onTransact(i, parcel, parcel1, j);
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

            private void send(int code, SecretInfo[] secret, ISecretMasterCallbackBinder callback)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeTypedArray(secret, 0);
                    parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(code, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void exit()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_exit, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }


        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }
    }

}
