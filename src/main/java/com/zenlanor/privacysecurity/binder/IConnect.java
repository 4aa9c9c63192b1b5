/*
 * Defines a Binder IPC interface with a single call, setCallback, that hands a callback object to
 * another process. The static asInterface returns the local Stub object when caller and service
 * share a process, and otherwise wraps the binder in a Proxy that marshals the call into a Parcel.
 * On the receiving side, Stub.onTransact reads the call back out and dispatches to the setCallback
 * that a subclass implements. Both sides must agree on the descriptor token and the transaction
 * code.
 */
package com.zenlanor.privacysecurity.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnect extends IInterface
{

    public abstract void setCallback(IConnectCallback connectcallback)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IConnect
    {

        private static final String DESCRIPTOR = "com.zenlanor.privacysecurity.binder.IConnect";
        /**
         * Proxy and onTransact must use the same code; Binder reserves codes outside its
         * first-call/last-call range for system use.
         */
        static final int TRANSACTION_setCallback = 1;

        /**
         * Null gives null. A same-process Stub is returned directly, so no parceling happens. Any
         * other binder is wrapped in a new Proxy.
         */
        public static IConnect asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof IConnect))
                return (IConnect)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true for the codes handled here; unknown codes fall through to Binder's default
         * handling and its result.
         */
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

            case TRANSACTION_setCallback:
                // Checks the token that Proxy writes first; if it does not match, the call throws
                // instead of reaching setCallback.
                data.enforceInterface(DESCRIPTOR);
                // A null written by Proxy reads back as null, and asInterface passes it through
                // unchanged.
                IConnectCallback connectcallback = IConnectCallback.Stub.asInterface(data.readStrongBinder());
                setCallback(connectcallback);
                // Pairs with readException in Proxy, which expects this header in every reply.
                reply.writeNoException();
                break;
            default:
                result = super.onTransact(code, data, reply, flags);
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
                return DESCRIPTOR;
            }

            public void setCallback(IConnectCallback connectcallback)
                throws RemoteException
            {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try
                {
                data.writeInterfaceToken(DESCRIPTOR);
                IBinder ibinder;
                if(connectcallback != null)
                    ibinder = connectcallback.asBinder();
                else
                    ibinder = null;
                data.writeStrongBinder(ibinder);
                // Flag 0 makes the call wait for the reply.
                mRemote.transact(TRANSACTION_setCallback, data, reply, 0);
                // Rethrows on this side any exception the remote side wrote into the reply.
                reply.readException();
                }
                finally
                {
                    // Runs even when transact throws, so both pooled parcels are always returned.
                    reply.recycle();
                    data.recycle();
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
            // Registers the descriptor so that queryLocalInterface in asInterface finds this
            // object within the same process.
            attachInterface(this, DESCRIPTOR);
        }
    }

}
