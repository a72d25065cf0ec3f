/*
 * Defines a Binder IPC interface with two calls, each taking an int and returning a byte array,
 * plus the stub and proxy that carry those calls between processes. A client wraps a received
 * IBinder with asInterface. In the same process this yields the local object, and otherwise a
 * proxy. The proxy writes the interface token and argument into a Parcel and transacts. The stub's
 * onTransact checks the token, calls the implementation and writes the result back.
 * NullPlayerPlugin is a do-nothing implementation.
 */
package app.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PlayerPluginService extends IInterface {
    String DESCRIPTOR = "com.draratro.tvsideview.dtcpplayer.IPlayerPluginAidlInterface";

    abstract class PlayerPluginStub extends Binder implements PlayerPluginService {
        /**
         * Proxy and stub must agree on these codes. Changing their order breaks clients built
         * against the current numbering.
         */
        public static final int TRANSACTION_getBlock = IBinder.FIRST_CALL_TRANSACTION + 0;
        public static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

        public PlayerPluginStub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, so their calls skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static PlayerPluginService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Falls back to a proxy when the binder belongs to another process or the local object
            // has another type.
            if (local != null && local instanceof PlayerPluginService) {
                return (PlayerPluginService) local;
            } else {
                return new PlayerPluginProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes carry a token to check. System codes such as
            // INTERFACE_TRANSACTION arrive without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            byte[] result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getBlock:
                    int index = data.readInt();
                    result = getBlock(index);
                    reply.writeNoException();
                    // writeNoException must come before the array because the proxy calls
                    // readException first. A null result travels as a null array.
                    reply.writeByteArray(result);
                    return true;
                case TRANSACTION_getInfo:
                    int getId = data.readInt();
                    result = getInfo(getId);
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class PlayerPluginProxy implements PlayerPluginService {
            public IBinder remote;

            public PlayerPluginProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public byte[] getBlock(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    remote.transact(TRANSACTION_getBlock, data, reply, 0);
                    // readException rethrows any exception the remote side reported before the
                    // array is read.
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    // Both parcels are recycled back to the pool even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getInfo(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(TRANSACTION_getInfo, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    byte[] getBlock(int offset) throws RemoteException;
    byte[] getInfo(int id) throws RemoteException;

    //Default implementation that returns null from every call.
    class NullPlayerPlugin implements PlayerPluginService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public byte[] getBlock(int offset) throws RemoteException {
            return null;
        }

        @Override
        public byte[] getInfo(int id) throws RemoteException {
            return null;
        }
    }
}
