/*
 * Defines the three remote calls of the protected media scanner and carries them across Binder. A
 * client gets its object from Stub.asInterface: the Stub itself when the service is in the same
 * process, otherwise a Proxy. The Proxy writes the interface token and the arguments into a Parcel
 * and calls transact with the call's code. Stub.onTransact checks the token, reads the arguments
 * back in the same order, calls the implementation, and writes the no-exception marker that the
 * Proxy's readException consumes. Each nullable Parcelable argument travels as an int flag (1
 * present, 0 absent), followed by its contents when present.
 */
package jp.co.prirolix.media.pms.api;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the protected media scanner service (the interface an AIDL file would
 * generate): delete a content, move a content between the store and an SD video folder, and
 * cancel the move in progress.
 */
public interface IProtectedMediaScanner extends IInterface {

    /**
     * uri may be null; it is then sent as a lone 0 flag, and the service receives null.
     */
    void deleteContent(String afsPath, Uri uri) throws RemoteException;

    /**
     * Either indicator may be null; each is sent with its own presence flag, src before dst.
     */
    void moveContent(MediaIndicator src, MediaIndicator dst) throws RemoteException;

    /**
     * Carries no arguments; only the interface token is sent.
     */
    void cancel() throws RemoteException;

    /** The service side: unmarshals each call and hands it to the implementation. */
    public static abstract class Stub extends Binder implements IProtectedMediaScanner {

        /**
         * Every Proxy call writes this first, and enforceInterface checks it on the Stub side, so
         * a transaction built for another interface is rejected; asInterface also looks up a local
         * implementation by it.
         */
        private static final String DESCRIPTOR = "jp.co.prirolix.media.pms.api.IProtectedMediaScanner";

        /**
         * The codes start at FIRST_CALL_TRANSACTION and rise by one per call; Proxy and Stub must
         * agree on each value, or a call is dispatched to the wrong method.
         */
        static final int TRANSACTION_deleteContent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_moveContent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a new Proxy around the remote binder.
         */
        public static IProtectedMediaScanner asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IProtectedMediaScanner) {
                return (IProtectedMediaScanner) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's interface query with the descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_deleteContent: {
                data.enforceInterface(DESCRIPTOR);
                String afsPath = data.readString();
                // A 0 flag means the caller passed null; otherwise the Uri's contents follow in
                // the parcel.
                Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                deleteContent(afsPath, uri);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_moveContent: {
                data.enforceInterface(DESCRIPTOR);
                // src is read before dst, matching the order in which the Proxy writes them;
                // swapping either side would swap the arguments.
                MediaIndicator src = data.readInt() != 0 ? MediaIndicator.CREATOR.createFromParcel(data) : null;
                MediaIndicator dst = data.readInt() != 0 ? MediaIndicator.CREATOR.createFromParcel(data) : null;
                moveContent(src, dst);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancel:
                data.enforceInterface(DESCRIPTOR);
                cancel();
                reply.writeNoException();
                return true;
            default:
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /** The client side of a service in another process. */
        private static class Proxy implements IProtectedMediaScanner {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void deleteContent(String afsPath, Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(afsPath);
                    writeOptional(data, uri);
                    // Flags 0 makes the call synchronous: transact waits for the reply, and
                    // readException rethrows any exception the service side reported.
                    mRemote.transact(TRANSACTION_deleteContent, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from the pool and go back to it in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void moveContent(MediaIndicator src, MediaIndicator dst) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOptional(data, src);
                    writeOptional(data, dst);
                    mRemote.transact(TRANSACTION_moveContent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the flag that the Stub reads with readInt before calling createFromParcel; a
             * null argument writes only the 0.
             */
            private static void writeOptional(Parcel data, android.os.Parcelable p) {
                if (p != null) {
                    data.writeInt(1);
                    p.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }
}
