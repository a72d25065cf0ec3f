/*
 * Lets one process send raw event bytes and per-device state changes to a listener in another
 * process through Binder. A caller obtains an instance with asInterface. The Stub side receives
 * incoming transactions, checks the interface token and unpacks the arguments into onEvent or
 * onStateChanged. The Proxy side writes the same arguments into a Parcel in the same order and
 * sends them with the matching transaction code. Both sides must agree on DESCRIPTOR, on the codes
 * and on the argument order, or calls are rejected or misread.
 */
package com.draratro.huey.dlna;

public interface IHueyGenaEventListener extends android.os.IInterface {
    public void onEvent(byte[] events) throws android.os.RemoteException;

    public void onStateChanged(String udn, int status) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IHueyGenaEventListener {
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHueyGenaEventListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface comes back only when the binder lives in this process;
            // otherwise the remote binder is wrapped in a Proxy that marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IHueyGenaEventListener))) {
                return ((IHueyGenaEventListener)iin);
            }
            return new IHueyGenaEventListener.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            final String descriptor = DESCRIPTOR;
            switch (code) {
                // Descriptor queries are answered before enforceInterface, so they need no
                // interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    // Rejects the call unless the data starts with the token that Proxy writes
                    // through writeInterfaceToken.
                    data.enforceInterface(descriptor);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    this.onEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    // Reads must follow the Proxy's write order, the string and then the int, or
                    // the values are misread.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onStateChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final String DESCRIPTOR = "com.draratro.huey.dlna.IHueyGenaEventListener";

        /**
         * Both codes are fixed offsets from FIRST_CALL_TRANSACTION and are shared by Stub and
         * Proxy, so renumbering them changes what the other side decodes.
         */
        static final int TRANSACTION_onEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public static class Proxy implements IHueyGenaEventListener {
            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(byte[] events) throws android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                final android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(events);
                    // Flags 0 make this a blocking call that waits for the remote onTransact.
                    // readException then rethrows any exception the remote side reported.
                    mRemote.transact(TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChanged(String udn, int status) throws android.os.RemoteException {
                final android.os.Parcel data = android.os.Parcel.obtain();
                final android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(udn);
                    data.writeInt(status);
                    mRemote.transact(TRANSACTION_onStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private android.os.IBinder mRemote;
        }
    }
}
