/*
 * Binder interface with a Stub and Proxy pair. asInterface gives a caller the local object when
 * the binder is in the same process, and otherwise a Proxy that writes the interface token and
 * each argument into a Parcel and transacts it. The Stub's onTransact checks the token, reads the
 * values back in the same order and runs the matching callback. It replies with no-exception and
 * the int result, which Proxy.call reads back. A bundle travels as an int flag followed, when the
 * flag is non-zero, by the bundle's own parcel form.
 */
package com.draratro.telepathy.anytime.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that the service calls back into the client with: events, messages, RPCs and
 * system events for one registered application. Registered through
 * ITpAnyTimeService.addListener(), which sends it as a strong binder.
 */
public interface TpAnyTimeListener extends IInterface
{
    /**
     * Token checked by enforceInterface and returned for INTERFACE_TRANSACTION; both processes
     * must use the same string.
     */
    String DESCRIPTOR = "com.draratro.telepathy.anytime.service.TpAnyTimeListener";

    int onEvent(String from, String event, TpBundle bundle) throws RemoteException;

    int onMsg(String from, String message, TpBundle bundle) throws RemoteException;

    int onRPC(String from, String method, long rpcID, TpBundle bundle) throws RemoteException;

    int onSysEvent(int event, TpBundle bundle) throws RemoteException;

    /**
     * Client side: a subclass implements the callbacks; onTransact unpacks the parcels the Proxy
     * writes in the service process.
     */
    public static abstract class Stub extends Binder implements TpAnyTimeListener
    {
        /**
         * Proxy and Stub must agree on these codes; renumbering one side breaks calls coming from
         * the other process.
         */
        static final int TRANSACTION_onEvent = 1;

        static final int TRANSACTION_onMsg = 2;

        static final int TRANSACTION_onRPC = 3;

        static final int TRANSACTION_onSysEvent = 4;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it, and
            // asInterface skips the Proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TpAnyTimeListener asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a different interface registered under the same descriptor
            // from being cast.
            if (localInterface != null && localInterface instanceof TpAnyTimeListener) {
                return (TpAnyTimeListener)localInterface;
            }
            // Binders from another process get wrapped; each call then blocks in transact until
            // the client returns.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // The framework's descriptor query is answered before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            int result;
            switch (code) {
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads follow the Proxy's
                    // write order: from, event, then bundle.
                    result = this.onEvent(data.readString(), data.readString(), readBundle(data));
                    break;
                case TRANSACTION_onMsg:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.onMsg(data.readString(), data.readString(), readBundle(data));
                    break;
                case TRANSACTION_onRPC:
                    data.enforceInterface(DESCRIPTOR);
                    // rpcID is read between the method name and the bundle, which is where the
                    // Proxy writes it.
                    result = this.onRPC(data.readString(), data.readString(), data.readLong(), readBundle(data));
                    break;
                case TRANSACTION_onSysEvent:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.onSysEvent(data.readInt(), readBundle(data));
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Exception header first, then the int; Proxy.call reads them in that order.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static TpBundle readBundle(Parcel data)
        {
            // Flag 0 means null; any other value means a bundle follows.
            return data.readInt() != 0 ? TpBundle.CREATOR.createFromParcel(data) : null;
        }

        private static void writeBundle(Parcel data, TpBundle bundle)
        {
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        /**
         * Service side for a client in another process: each call parcels its arguments and blocks
         * until the client's Stub has run the callback.
         */
        private static class Proxy implements TpAnyTimeListener
        {
            private final IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            private int call(int code, Parcel data) throws RemoteException
            {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a two-way call that waits for the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception written by the other side before the result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool even when transact throws, so data must not
                    // be touched after call().
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int onEvent(String from, String event, TpBundle bundle) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                // The token goes first, matching enforceInterface on the Stub side.
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(from);
                data.writeString(event);
                writeBundle(data, bundle);
                return call(TRANSACTION_onEvent, data);
            }

            @Override
            public int onMsg(String from, String message, TpBundle bundle) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(from);
                data.writeString(message);
                writeBundle(data, bundle);
                return call(TRANSACTION_onMsg, data);
            }

            @Override
            public int onRPC(String from, String method, long rpcID, TpBundle bundle) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(from);
                data.writeString(method);
                data.writeLong(rpcID);
                writeBundle(data, bundle);
                return call(TRANSACTION_onRPC, data);
            }

            @Override
            public int onSysEvent(int event, TpBundle bundle) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(event);
                writeBundle(data, bundle);
                return call(TRANSACTION_onSysEvent, data);
            }
        }
    }
}
