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
        static final int TRANSACTION_onSingleStart = 1;
        static final int TRANSACTION_onSingleComplete = 2;
        static final int TRANSACTION_onInterrupt = 3;
        static final int TRANSACTION_onComplete = 4;

        /**
         * Gives the local object when the binder is in this process, otherwise a Proxy that
         * marshals calls. Null in gives null out.
         */
        public static ISecretMasterCallbackBinder asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof ISecretMasterCallbackBinder))
                return (ISecretMasterCallbackBinder)iinterface;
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

            case TRANSACTION_onSingleStart:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int sumTotal = parcel.readInt();
                int index = parcel.readInt();
                SecretInfo info = readInfo(parcel);
                onSingleStart(sumTotal, index, info);
                parcel1.writeNoException();
                break;
            }

            case TRANSACTION_onSingleComplete:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int sumTotal = parcel.readInt();
                int index = parcel.readInt();
                int res = parcel.readInt();
                SecretInfo info = readInfo(parcel);
                onSingleComplete(sumTotal, index, res, info);
                parcel1.writeNoException();
                break;
            }

            case TRANSACTION_onInterrupt:
                parcel.enforceInterface(DESCRIPTOR);
                onInterrupt(parcel.readInt());
                parcel1.writeNoException();
                break;

            case TRANSACTION_onComplete:
                parcel.enforceInterface(DESCRIPTOR);
                onComplete();
                parcel1.writeNoException();
                break;

            default:
                result = super.onTransact(i, parcel, parcel1, j);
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
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(sumTotal);
                    parcel.writeInt(index);
                    writeInfo(parcel, info);
                    mRemote.transact(TRANSACTION_onSingleStart, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void onSingleComplete(int sumTotal, int index, int result, SecretInfo info)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(sumTotal);
                    parcel.writeInt(index);
                    parcel.writeInt(result);
                    writeInfo(parcel, info);
                    mRemote.transact(TRANSACTION_onSingleComplete, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void onInterrupt(int result)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(result);
                    mRemote.transact(TRANSACTION_onInterrupt, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void onComplete()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onComplete, parcel, parcel1, 0);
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
