package com.zenlanor.privacysecurity.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, which hands the service a callback binder.
 */
public interface IConnect extends IInterface
{

    public abstract void setCallback(IConnectCallback connectcallback)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IConnect
    {

        private static final String DESCRIPTOR = "com.zenlanor.privacysecurity.binder.IConnect";
        static final int TRANSACTION_setCallback = 1;

        /**
         * Gives the local object when the binder is in this process, otherwise a Proxy that
         * marshals calls. Null in gives null out.
         */
        public static IConnect asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.zenlanor.privacysecurity.binder.IConnect");
            if(iinterface != null && (iinterface instanceof IConnect))
                return (IConnect)iinterface;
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
            // This is the standard Binder interface-descriptor query, so the reply carries only
            // the descriptor.
            case 1598968902: 
                parcel1.writeString("com.zenlanor.privacysecurity.binder.IConnect");
                break;

            case 1:
                // Rejects the call unless the sender first wrote this same descriptor, as
                // Proxy.setCallback does.
                parcel.enforceInterface("com.zenlanor.privacysecurity.binder.IConnect");
                // A null binder gives a null callback, which is passed on as is.
                IConnectCallback connectcallback = com.zenlanor.privacysecurity.binder.IConnectCallback.Stub.asInterface(parcel.readStrongBinder());
                setCallback(connectcallback);
                parcel1.writeNoException();
                break;
            default:
                result = super.onTransact(i, parcel, parcel1, j);
            }
            return result;
        }


        private static class Proxy
            implements IConnect
        {

            private IBinder mRemote;

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.zenlanor.privacysecurity.binder.IConnect";
            }

            public void setCallback(IConnectCallback connectcallback)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try
                {
                parcel.writeInterfaceToken("com.zenlanor.privacysecurity.binder.IConnect");
                android.os.IBinder ibinder;
                if(connectcallback != null)
                    ibinder = connectcallback.asBinder();
                else
                    ibinder = null;
                parcel.writeStrongBinder(ibinder);
                // Code 1 must match the case in onTransact. Flag 0 makes the call wait for the
                // reply.
                mRemote.transact(1, parcel, parcel1, 0);
                // Rethrows here any exception the remote side wrote into the reply.
                parcel1.readException();
                }
                finally
                {
                    // Both parcels go back to the pool even when transact throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
                return;
            }

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }


        public Stub()
        {
            attachInterface(this, "com.zenlanor.privacysecurity.binder.IConnect");
        }
    }

}
