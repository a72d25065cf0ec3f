/*
 * Defines a binder IPC contract of fifteen operations and three implementations of it: a Default
 * that does nothing, a server-side Stub that unpacks incoming Parcels and dispatches to abstract
 * methods, and a client-side Proxy that packs arguments into Parcels and sends them through a
 * remote IBinder. A call starts in a Proxy method, which writes a request and calls transact with
 * a fixed code. On the other side, Stub.onTransact decodes the request, calls the implementation
 * and writes a reply. The reply holds an exception header, an int or long result and, for some
 * methods, the updated contents of TpBundle arguments. Proxy and Stub must agree exactly on each
 * code and on the order of every field written and read. The _Parcel helpers give nullable
 * TpBundles one shared flag-then-body layout on both sides.
 */
package com.draratro.telepathy.anytime.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each operation returns an int result, except getApp, which returns a long, and each may throw
 * RemoteException when the binder transaction itself fails.
 */
public interface ITpAnyTimeService extends IInterface
{
    /**
     * Interface token: the Stub attaches it in its constructor, the Proxy writes it at the head of
     * every request, and onTransact checks it for user call codes. The same text also appears as
     * literals throughout this file, so changing it means changing every copy together or calls
     * will be rejected.
     */
    String DESCRIPTOR = "com.draratro.telepathy.anytime.service.ITpAnyTimeService";

    /**
     * bundleIn is only sent to the server. bundleOut is both sent and, after the call, refilled in
     * place from the reply whenever the server returns it non-null.
     */
    int initialize(String packageName, TpBundle bundleIn, TpBundle bundleOut) throws RemoteException;

    /**
     * The long service value is forwarded unchanged to the implementation; nothing in this file
     * checks or interprets it.
     */
    int uninitialize(long service) throws RemoteException;

    /**
     * argsBundle is only sent. replyBundleIn and replyBundleOut are sent and then both refilled
     * from the reply, in that order. destCategory, typeFlags and timeoutSec are forwarded as-is.
     */
    int callRPC(long service, long appComponent, String destAppId, TpBundle argsBundle, TpBundle replyBundleIn, String destCategory, int typeFlags, long timeoutSec, TpBundle replyBundleOut) throws RemoteException;

    /**
     * replyBundle is an in-out argument: it is sent between replyCapable and replyParam, and
     * refilled from the reply when the server echoes it back.
     */
    int replyRPC(long service, long call, long replyCapable, TpBundle replyBundle, long replyParam, long deliverRule) throws RemoteException;

    /**
     * destBundleIn is only sent, and only the int result comes back.
     */
    int sendMsg(long service, long appComponent, String appId, TpBundle destBundleIn, String format, int sendMsgFlags) throws RemoteException;

    int cancel(long service, long call) throws RemoteException;

    /**
     * The listener crosses the process boundary as a binder object, so the service receives an
     * object it can call back through rather than a copy.
     */
    int addListener(long service, String appId, TpAnyTimeListener listener) throws RemoteException;

    int deleteListener(long service, String appId) throws RemoteException;

    /**
     * notifyEvent and notifySysEvent have identical wire layouts and differ only in transaction
     * code. In both, destBundleIn is sent and then refilled from the reply.
     */
    int notifyEvent(long service, int eventType, TpBundle destBundleIn) throws RemoteException;

    int notifySysEvent(long service, int eventType, TpBundle destBundleIn) throws RemoteException;

    /**
     * The bundle is only sent, as it is for releasePermission; neither method gets bundle contents
     * back.
     */
    int getPermission(long service, String destAppId, TpBundle bundle) throws RemoteException;

    int releasePermission(long service, String destAppId, TpBundle bundle) throws RemoteException;

    /**
     * Besides initialize, this is the only operation without a service value; the bundle is sent
     * and refilled in place from the reply.
     */
    int getVersion(TpBundle bundle) throws RemoteException;

    /**
     * controlID is only sent, while capabilityBundle is sent and refilled from the reply.
     */
    int controlSystem(long service, String tpCapabilityId, TpBundle controlID, TpBundle capabilityBundle) throws RemoteException;

    /**
     * This is the only operation whose result is a long, so both sides use writeLong and readLong
     * for it instead of an int.
     */
    long getApp(long service) throws RemoteException;

    // Default implementation for ITpAnyTimeService.
    public static class Default implements ITpAnyTimeService
    {
        /**
         * Every Default method ignores its arguments, returns zero and leaves any bundle
         * untouched, so a caller holding one sees a zero result for each call.
         */
        @Override
        public int initialize(String packageName, TpBundle bundleIn, TpBundle bundleOut) throws RemoteException
        {
            return 0;
        }

        @Override
        public int uninitialize(long service) throws RemoteException
        {
            return 0;
        }

        @Override
        public int callRPC(long service, long appComponent, String destAppId, TpBundle argsBundle, TpBundle replyBundleIn, String destCategory, int typeFlags, long timeoutSec, TpBundle replyBundleOut) throws RemoteException
        {
            return 0;
        }

        @Override
        public int replyRPC(long service, long call, long replyCapable, TpBundle replyBundle, long replyParam, long deliverRule) throws RemoteException
        {
            return 0;
        }

        @Override
        public int sendMsg(long service, long appComponent, String appId, TpBundle destBundleIn, String format, int sendMsgFlags) throws RemoteException
        {
            return 0;
        }

        @Override
        public int cancel(long service, long call) throws RemoteException
        {
            return 0;
        }

        @Override
        public int addListener(long service, String appId, TpAnyTimeListener listener) throws RemoteException
        {
            return 0;
        }

        @Override
        public int deleteListener(long service, String appId) throws RemoteException
        {
            return 0;
        }

        @Override
        public int notifyEvent(long service, int eventType, TpBundle destBundleIn) throws RemoteException
        {
            return 0;
        }

        @Override
        public int notifySysEvent(long service, int eventType, TpBundle destBundleIn) throws RemoteException
        {
            return 0;
        }

        @Override
        public int getPermission(long service, String destAppId, TpBundle bundle) throws RemoteException
        {
            return 0;
        }

        @Override
        public int releasePermission(long service, String destAppId, TpBundle bundle) throws RemoteException
        {
            return 0;
        }

        @Override
        public int getVersion(TpBundle bundle) throws RemoteException
        {
            return 0;
        }

        @Override
        public int controlSystem(long service, String tpCapabilityId, TpBundle controlID, TpBundle capabilityBundle) throws RemoteException
        {
            return 0;
        }

        @Override
        public long getApp(long service) throws RemoteException
        {
            return 0;
        }

        /**
         * No binder backs a Default, so it cannot be sent through a Parcel as a live remote
         * object.
         */
        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }

    /**
     * Server-side base class: an implementation extends it and supplies the fifteen operations.
     * Incoming transactions arrive in onTransact, which decodes arguments in the exact order the
     * Proxy wrote them and encodes results in the order the Proxy reads them.
     */
    public static abstract class Stub extends Binder implements ITpAnyTimeService
    {
        /**
         * Codes run from 1 to 15, one per operation, and their declaration order here does not
         * matter. Because FIRST_CALL_TRANSACTION is 1, all of them fall in the user call range
         * that onTransact checks. Renumbering any code breaks calls from a peer that still uses
         * the old value.
         */
        static final int TRANSACTION_addListener = 7;

        static final int TRANSACTION_callRPC = 3;

        static final int TRANSACTION_cancel = 6;

        static final int TRANSACTION_controlSystem = 14;

        static final int TRANSACTION_deleteListener = 8;

        static final int TRANSACTION_getApp = 15;

        static final int TRANSACTION_getPermission = 11;

        static final int TRANSACTION_getVersion = 13;

        static final int TRANSACTION_initialize = 1;

        static final int TRANSACTION_notifyEvent = 9;

        static final int TRANSACTION_notifySysEvent = 10;

        static final int TRANSACTION_releasePermission = 12;

        static final int TRANSACTION_replyRPC = 4;

        static final int TRANSACTION_sendMsg = 5;

        static final int TRANSACTION_uninitialize = 2;

        /**
         * attachInterface records this object under the descriptor. That is what lets
         * queryLocalInterface in asInterface return it directly when client and server share a
         * process.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Worked cases: a null binder gives null. A binder from this process whose attached
         * interface is an ITpAnyTimeService is returned as that object, so calls skip parceling
         * entirely. Any other binder, such as one from another process, is wrapped in a new Proxy
         * on each call.
         */
        public static ITpAnyTimeService asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
            ITpAnyTimeService tpAnyTimeService;
            if (localInterface != null && localInterface instanceof ITpAnyTimeService) {
                tpAnyTimeService = (ITpAnyTimeService)localInterface;
            }
            else {
                tpAnyTimeService = new Proxy(binder);
            }
            return tpAnyTimeService;
        }

        /**
         * A Stub is its own binder, so passing it through a Parcel sends this object.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true after handling one of the fifteen codes and hands every other code to
         * Binder.onTransact. Each handled case writes writeNoException before its result, which
         * the Proxy's readException consumes. An exception thrown by an implementation method
         * leaves onTransact instead, and the Binder framework deals with it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface reads the token the Proxy wrote first and throws
                // SecurityException if it names another interface. It also moves the read position
                // past that header, so the reads in each case start at the first argument.
                data.enforceInterface("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
            }
            // Interface descriptor query
            if (code == INTERFACE_TRANSACTION) {
                // INTERFACE_TRANSACTION lies outside the user call range, so no token was checked
                // above. The reply is just the descriptor string, with no exception header.
                reply.writeString("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                return true;
            }
            switch (code) {
                // The reply is the exception header followed by a long, which Proxy.getApp reads
                // with readLong.
                case TRANSACTION_getApp: {
                    final long app = this.getApp(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(app);
                    break;
                }
                // The same creator serves both bundles. controlID is read and passed on, but only
                // capabilityBundle is written back, after the int, matching the single flag and
                // body the Proxy reads.
                case TRANSACTION_controlSystem: {
                    final long service = data.readLong();
                    final String tpCapabilityId = data.readString();
                    final Parcelable.Creator<TpBundle> creator = TpBundle.CREATOR;
                    final TpBundle controlID = _Parcel.readTypedObject(data, creator);
                    final TpBundle capabilityBundle = _Parcel.readTypedObject(data, creator);
                    final int controlSystem = this.controlSystem(service, tpCapabilityId, controlID, capabilityBundle);
                    reply.writeNoException();
                    reply.writeInt(controlSystem);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the write as a return value. A null
                    // capabilityBundle goes out as the flag 0, and the Proxy then leaves its own
                    // object unchanged.
                    _Parcel.writeTypedObject(reply, capabilityBundle, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_getVersion: {
                    // The bundle is read, handed to the implementation, which may change it, and
                    // echoed after the version so the caller sees any changes.
                    final TpBundle bundle = _Parcel.readTypedObject(data, TpBundle.CREATOR);
                    final int version = this.getVersion(bundle);
                    reply.writeNoException();
                    reply.writeInt(version);
                    _Parcel.writeTypedObject(reply, bundle, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_releasePermission: {
                    // Arguments are read inside the call expression. Java evaluates them left to
                    // right, so the long, string and bundle are consumed in the order the Proxy
                    // wrote them. The bundle is not written back, matching the Proxy, which reads
                    // only the int.
                    final int releasePermission = this.releasePermission(data.readLong(), data.readString(), _Parcel.readTypedObject(data, TpBundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(releasePermission);
                    break;
                }
                case TRANSACTION_getPermission: {
                    // Same layout as releasePermission: a long, a string and a nullable bundle in,
                    // and only an int out.
                    final int permission = this.getPermission(data.readLong(), data.readString(), _Parcel.readTypedObject(data, TpBundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(permission);
                    break;
                }
                case TRANSACTION_notifySysEvent: {
                    // The service long and the eventType int are read in that order before the
                    // bundle. After the result, the possibly changed bundle is written back for
                    // the Proxy to refill.
                    final long service = data.readLong();
                    final int eventType = data.readInt();
                    final TpBundle destBundleIn = _Parcel.readTypedObject(data, TpBundle.CREATOR);
                    final int notifySysEvent = this.notifySysEvent(service, eventType, destBundleIn);
                    reply.writeNoException();
                    reply.writeInt(notifySysEvent);
                    _Parcel.writeTypedObject(reply, destBundleIn, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_notifyEvent: {
                    // Same sequence as notifySysEvent, so both Proxy methods read the same reply
                    // shape.
                    final long service = data.readLong();
                    final int eventType = data.readInt();
                    final TpBundle destBundleIn = _Parcel.readTypedObject(data, TpBundle.CREATOR);
                    final int notifyEvent = this.notifyEvent(service, eventType, destBundleIn);
                    reply.writeNoException();
                    reply.writeInt(notifyEvent);
                    _Parcel.writeTypedObject(reply, destBundleIn, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_deleteListener: {
                    // Reads the service long then the appId string; the reply carries only the
                    // int.
                    final int deleteListener = this.deleteListener(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(deleteListener);
                    break;
                }
                case TRANSACTION_addListener: {
                    // readStrongBinder yields the binder the Proxy wrote with
                    // writeStrongInterface. asInterface turns it into either a local listener or a
                    // proxy to one, and a null binder becomes a null listener.
                    final int addListener = this.addListener(data.readLong(), data.readString(), TpAnyTimeListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(addListener);
                    break;
                }
                case TRANSACTION_cancel: {
                    // Both arguments are longs read back to back, the first as service and the
                    // second as call. Because they share a type, swapping their order on either
                    // side would exchange them without any error.
                    final int cancel = this.cancel(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(cancel);
                    break;
                }
                case TRANSACTION_sendMsg: {
                    // Read order is long, long, string, nullable bundle, string, int, exactly as
                    // Proxy.sendMsg writes them. The bundle is not returned.
                    final int sendMsg = this.sendMsg(data.readLong(), data.readLong(), data.readString(), _Parcel.readTypedObject(data, TpBundle.CREATOR), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(sendMsg);
                    break;
                }
                case TRANSACTION_replyRPC: {
                    final long service = data.readLong();
                    final long call = data.readLong();
                    final long replyCapable = data.readLong();
                    TpBundle replyBundle;
                    // This inline read uses the same flag test as _Parcel.readTypedObject. For
                    // example, a flag of 0 gives a null replyBundle and the very next read is
                    // replyParam.
                    if (data.readInt() != 0) {
                        replyBundle = TpBundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        replyBundle = null;
                    }
                    final long replyParam = data.readLong();
                    final long deliverRule = data.readLong();
                    final int replyRPC = this.replyRPC(service, call, replyCapable, replyBundle, replyParam, deliverRule);
                    reply.writeNoException();
                    reply.writeInt(replyRPC);
                    // The bundle is echoed after the int result, and the Proxy reads it into the
                    // caller's replyBundle.
                    _Parcel.writeTypedObject(reply, replyBundle, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_callRPC: {
                    // Nine arguments are read in the Proxy's write order. After the call, both
                    // reply bundles are written back, replyBundleIn first; argsBundle is not
                    // returned.
                    final long service = data.readLong();
                    final long appComponent = data.readLong();
                    final String destAppId = data.readString();
                    final Parcelable.Creator<TpBundle> creator = TpBundle.CREATOR;
                    final TpBundle argsBundle = _Parcel.readTypedObject(data, creator);
                    final TpBundle replyBundleIn = _Parcel.readTypedObject(data, creator);
                    final String destCategory = data.readString();
                    final int typeFlags = data.readInt();
                    final long timeoutSec = data.readLong();
                    final TpBundle replyBundleOut = _Parcel.readTypedObject(data, creator);
                    final int callRPC = this.callRPC(service, appComponent, destAppId, argsBundle, replyBundleIn, destCategory, typeFlags, timeoutSec, replyBundleOut);
                    reply.writeNoException();
                    reply.writeInt(callRPC);
                    _Parcel.writeTypedObject(reply, replyBundleIn, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    _Parcel.writeTypedObject(reply, replyBundleOut, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_uninitialize: {
                    // Only the service long comes in and only the int goes back.
                    final int uninitialize = this.uninitialize(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(uninitialize);
                    break;
                }
                case TRANSACTION_initialize: {
                    // bundleIn and bundleOut are both read, but only bundleOut is echoed, so
                    // changes the implementation makes to bundleIn never reach the caller.
                    final String packageName = data.readString();
                    final Parcelable.Creator<TpBundle> creator = TpBundle.CREATOR;
                    final TpBundle bundleIn = _Parcel.readTypedObject(data, creator);
                    final TpBundle bundleOut = _Parcel.readTypedObject(data, creator);
                    final int initialize = this.initialize(packageName, bundleIn, bundleOut);
                    reply.writeNoException();
                    reply.writeInt(initialize);
                    _Parcel.writeTypedObject(reply, bundleOut, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                default:
                    // Codes outside the fifteen go to Binder.onTransact. It handles framework
                    // codes such as dump and returns false for anything it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
            // Reached only after a handled case, signalling that the reply Parcel holds a complete
            // answer.
            return true;
        }

        /**
         * Client side: wraps a remote IBinder and turns each interface call into one transact with
         * flags 0, a synchronous call, so the calling thread blocks until the reply arrives.
         */
        public static class Proxy implements ITpAnyTimeService
        {
            /**
             * The only state: set once in the constructor and used by every call. asInterface only
             * builds a Proxy around a non-null binder.
             */
            private IBinder mRemote;

            public Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            /**
             * Returns the same descriptor text that each request writes as its token.
             */
            public String getInterfaceDescriptor() {
                return "com.draratro.telepathy.anytime.service.ITpAnyTimeService";
            }

            /**
             * Every Proxy method follows one pattern. It obtains pooled data and reply Parcels,
             * writes the token and then the arguments, and calls transact. readException then
             * rethrows any exception the server reported, and the result is read. Both Parcels are
             * recycled in finally, so they return to the pool even if transact or readException
             * throws.
             */
            @Override
            public int initialize(String packageName, TpBundle bundleIn, TpBundle bundleOut) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeString(packageName);
                    _Parcel.writeTypedObject(data, bundleIn, 0);
                    _Parcel.writeTypedObject(data, bundleOut, 0);
                    mRemote.transact(Stub.TRANSACTION_initialize, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    // The flag mirrors writeTypedObject on the server. A nonzero value means a
                    // bundle body follows, and it is read into the caller's existing bundleOut
                    // rather than a new object, so the caller sees the server's changes in place.
                    if (reply.readInt() != 0) {
                        bundleOut.readFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int uninitialize(long service) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    mRemote.transact(Stub.TRANSACTION_uninitialize, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reply is read in the order the Stub writes it: the int result, then
             * replyBundleIn's flag and body, then replyBundleOut's. Each body must be fully
             * consumed by readFromParcel before the next flag is read, or that read would land in
             * the middle of a bundle.
             */
            @Override
            public int callRPC(long service, long appComponent, String destAppId, TpBundle argsBundle, TpBundle replyBundleIn, String destCategory, int typeFlags, long timeoutSec, TpBundle replyBundleOut) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeLong(appComponent);
                    data.writeString(destAppId);
                    _Parcel.writeTypedObject(data, argsBundle, 0);
                    _Parcel.writeTypedObject(data, replyBundleIn, 0);
                    data.writeString(destCategory);
                    data.writeInt(typeFlags);
                    data.writeLong(timeoutSec);
                    _Parcel.writeTypedObject(data, replyBundleOut, 0);
                    mRemote.transact(Stub.TRANSACTION_callRPC, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        replyBundleIn.readFromParcel(reply);
                    }
                    if (reply.readInt() != 0) {
                        replyBundleOut.readFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * replyBundle is written between replyCapable and replyParam, the exact position where
             * the Stub's inline read expects its flag.
             */
            @Override
            public int replyRPC(long service, long call, long replyCapable, TpBundle replyBundle, long replyParam, long deliverRule) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeLong(call);
                    data.writeLong(replyCapable);
                    _Parcel.writeTypedObject(data, replyBundle, 0);
                    data.writeLong(replyParam);
                    data.writeLong(deliverRule);
                    mRemote.transact(Stub.TRANSACTION_replyRPC, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        replyBundle.readFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the int result is read back; destBundleIn is sent but not refilled.
             */
            @Override
            public int sendMsg(long service, long appComponent, String appId, TpBundle destBundleIn, String format, int sendMsgFlags) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeLong(appComponent);
                    data.writeString(appId);
                    _Parcel.writeTypedObject(data, destBundleIn, 0);
                    data.writeString(format);
                    data.writeInt(sendMsgFlags);
                    mRemote.transact(Stub.TRANSACTION_sendMsg, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * service is written before call, matching the Stub's two consecutive readLong calls.
             */
            @Override
            public int cancel(long service, long call) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeLong(call);
                    mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeStrongInterface writes the listener's binder, or a null binder when listener is
             * null. The service can then call back into this process through it.
             */
            @Override
            public int addListener(long service, String appId, TpAnyTimeListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeString(appId);
                    data.writeStrongInterface(listener);
                    mRemote.transact(Stub.TRANSACTION_addListener, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int deleteListener(long service, String appId) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeString(appId);
                    mRemote.transact(Stub.TRANSACTION_deleteListener, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * After the int result, a nonzero flag means the server echoed the bundle, and
             * destBundleIn is refilled in place.
             */
            @Override
            public int notifyEvent(long service, int eventType, TpBundle destBundleIn) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeInt(eventType);
                    _Parcel.writeTypedObject(data, destBundleIn, 0);
                    mRemote.transact(Stub.TRANSACTION_notifyEvent, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        destBundleIn.readFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Identical to notifyEvent apart from the transaction code, so the two must stay in
             * step with their matching Stub cases.
             */
            @Override
            public int notifySysEvent(long service, int eventType, TpBundle destBundleIn) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeInt(eventType);
                    _Parcel.writeTypedObject(data, destBundleIn, 0);
                    mRemote.transact(Stub.TRANSACTION_notifySysEvent, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        destBundleIn.readFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The bundle is only sent; the reply is read as a single int after the exception
             * header.
             */
            @Override
            public int getPermission(long service, String destAppId, TpBundle bundle) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeString(destAppId);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_getPermission, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same request and reply shape as getPermission under its own code.
             */
            @Override
            public int releasePermission(long service, String destAppId, TpBundle bundle) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeString(destAppId);
                    _Parcel.writeTypedObject(data, bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_releasePermission, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No service value is written, so the token is followed directly by the bundle's flag
             * and body.
             */
            @Override
            public int getVersion(TpBundle bundle) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    _Parcel.writeTypedObject(data, bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        bundle.readFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * controlID and capabilityBundle are written in that order. Only capabilityBundle can
             * come back, and it is refilled in place after the result.
             */
            @Override
            public int controlSystem(long service, String tpCapabilityId, TpBundle controlID, TpBundle capabilityBundle) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    data.writeString(tpCapabilityId);
                    _Parcel.writeTypedObject(data, controlID, 0);
                    _Parcel.writeTypedObject(data, capabilityBundle, 0);
                    mRemote.transact(Stub.TRANSACTION_controlSystem, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        capabilityBundle.readFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * readLong matches the Stub's writeLong; reading an int here would return only part of
             * the value.
             */
            @Override
            public long getApp(long service) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.draratro.telepathy.anytime.service.ITpAnyTimeService");
                    data.writeLong(service);
                    mRemote.transact(Stub.TRANSACTION_getApp, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Returning the remote binder means that sending this proxy through a Parcel sends the
             * same remote object, not the proxy.
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }

    /**
     * Encodes a possibly null Parcelable as an int presence flag followed by its body. For
     * example, a null bundle becomes the single int 0, while a non-null one becomes 1 followed by
     * whatever its writeToParcel emits.
     */
    class _Parcel
    {
        /**
         * Reads the flag and, for any nonzero value, builds a new object with the creator from the
         * bytes that follow. A zero flag returns null and consumes nothing further.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * The flags are passed straight to writeToParcel: requests use 0, and Stub replies use
         * PARCELABLE_WRITE_RETURN_VALUE.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            }
            else {
                parcel.writeInt(0);
            }
        }
    }
}
