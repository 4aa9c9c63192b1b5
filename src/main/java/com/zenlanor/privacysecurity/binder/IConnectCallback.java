/*
 * Binder interface in the AIDL stub and proxy pattern, carrying two callbacks that each take one
 * string. A caller in another process holds a Proxy, which writes the interface token and the
 * package name into a Parcel and transacts with the method's code. The receiving Stub's onTransact
 * checks the token, reads the string and calls the matching method on the implementation. Calls
 * are two-way, so the caller waits until the callback returns. Any exception written into the
 * reply is rethrown on the caller's side by readException.
 */
package com.zenlanor.privacysecurity.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback binder the UI hands the service through IConnect. The service passes on the package
 * name of each app installed or uninstalled.
 */
public interface IConnectCallback extends IInterface
{

    public abstract void onInstall(String pkgName)
        throws RemoteException;

    public abstract void onUninstall(String pkgName)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IConnectCallback
    {

        /**
         * Both processes must use the same descriptor. enforceInterface rejects a parcel whose
         * token differs.
         */
        private static final String DESCRIPTOR = "com.zenlanor.privacysecurity.binder.IConnectCallback";
        /**
         * Codes follow the method order, starting at 1, which is IBinder.FIRST_CALL_TRANSACTION.
         * Proxy and Stub must agree on them.
         */
        static final int TRANSACTION_onInstall = 1;
        static final int TRANSACTION_onUninstall = 2;

        /**
         * Gives the local object when the binder is in this process, otherwise a Proxy that
         * marshals calls. Null in gives null out.
         */
        public static IConnectCallback asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields the Stub itself, so calls skip parceling
            // entirely.
            if(iinterface != null && (iinterface instanceof IConnectCallback))
                return (IConnectCallback)iinterface;
            else
                return new Proxy(ibinder);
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
            // Interface-descriptor query: the reply carries only the descriptor.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;

            case TRANSACTION_onInstall:
                data.enforceInterface(DESCRIPTOR);
                onInstall(data.readString());
                // Marks the reply as successful, so the caller's readException returns normally.
                reply.writeNoException();
                break;

            case TRANSACTION_onUninstall:
                data.enforceInterface(DESCRIPTOR);
                onUninstall(data.readString());
                reply.writeNoException();
                break;
            default:
                // Unknown codes go to Binder, which handles system codes such as ping and dump.
                result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }


        private static class Proxy
            implements IConnectCallback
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

            public void onInstall(String pkgName)
                throws RemoteException
            {
                call(TRANSACTION_onInstall, pkgName);
            }

            public void onUninstall(String pkgName)
                throws RemoteException
            {
                call(TRANSACTION_onUninstall, pkgName);
            }

            /**
             * Sends one package name under the given code and waits for the reply, which rethrows
             * any exception the remote side wrote.
             */
            private void call(int code, String pkgName)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(pkgName);
                // Flags 0 make this a two-way call, which blocks until the remote side has
                // replied.
                mRemote.transact(code, data, reply, 0);
                reply.readException();
                }
                finally
                {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }


        public Stub()
        {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object
            // in-process.
            attachInterface(this, DESCRIPTOR);
        }
    }

}
