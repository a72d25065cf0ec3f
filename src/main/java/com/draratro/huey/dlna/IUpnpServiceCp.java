/*
 * Defines a Binder interface through which a client asks a service to refresh device lists, drive
 * playback, volume and mute, run raw SOAP actions and manage event subscriptions, with most calls
 * addressed by a device string and an int. A caller turns the service's IBinder into this
 * interface with Stub.asInterface. In the same process that returns the service's own Stub, so
 * calls are plain Java calls. Across processes it returns a Proxy that writes the interface token
 * and the arguments into a Parcel and sends them under a fixed transaction code. On the service
 * side Stub.onTransact checks the token, reads the arguments back in the same order, calls the
 * concrete method and writes a no-exception header followed by any result, so each Proxy method
 * and its onTransact case must agree exactly on code, argument order and types.
 */
package com.draratro.huey.dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extending IInterface obliges every implementation to supply asBinder, which is how both the Stub
 * and the Proxy are handed to Parcels and compared across processes.
 */
public interface IUpnpServiceCp extends IInterface {

    /**
     * Base class the service extends and returns from its bind call: being a Binder, it receives
     * incoming transactions in onTransact, unpacks them and calls the abstract interface methods
     * that the subclass implements.
     */
    public abstract class Stub extends Binder implements IUpnpServiceCp {
        /**
         * Written at the head of every request and checked by enforceInterface, and also the key
         * passed to attachInterface and queryLocalInterface, so the client and service sides must
         * use the identical string.
         */
        private static final String DESCRIPTOR = "com.draratro.huey.dlna.IUpnpServiceCp";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, the first code reserved for
         * application calls; if an entry is inserted or reordered every later code shifts, and a
         * peer built with the other numbering would dispatch requests to the wrong method.
         */
        static final int TRANSACTION_setNwInterface = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_refreshDeviceList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_refreshDmsList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_refreshDmrList = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_clearAndRefreshDeviceList = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_clearAndRefreshDmsList = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_clearAndRefreshDmrList = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getLastError = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getLastErrorMsg = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setAVTransportURI = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setNextAVTransportURI = IBinder.FIRST_CALL_TRANSACTION + 10;
        /**
         * The getters from this code through getTransportSettings all take a device string plus an
         * int and answer with an opaque byte array rather than typed fields.
         */
        static final int TRANSACTION_getMediaInfo = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getTransportInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getPositionInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getDeviceCapabilities = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getTransportSettings = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_seek = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_setPlayMode = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_getCurrentTransportActions = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getDmsProtocolInfo = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getDmrProtocolInfo = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_getProtocolInfo = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_listPreset = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_selectPreset = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getVolumeDB = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_setVolumeDB = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getMute = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_setMute = IBinder.FIRST_CALL_TRANSACTION + 34;
        /**
         * callSoapAction is the only transaction whose caller-supplied array is also written back
         * into the reply, so its case and proxy are laid out differently from the rest.
         */
        static final int TRANSACTION_callSoapAction = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_unsubscribe = IBinder.FIRST_CALL_TRANSACTION + 37;
        /**
         * The two listener transactions carry a binder object instead of plain values, so the
         * service receives a handle it can call back through.
         */
        static final int TRANSACTION_registerGenaListener = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_unregisterGenaListener = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_setWifiMulticastLock = IBinder.FIRST_CALL_TRANSACTION + 40;
        /**
         * Highest offset in use is 41; appending new codes after this one leaves every existing
         * code unchanged.
         */
        static final int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 41;

        /**
         * attachInterface records this object under DESCRIPTOR so that queryLocalInterface in the
         * same process finds it; without it asInterface would wrap even a local service in a Proxy
         * and parcel every call.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Accepts the raw IBinder a client received for the service and returns a callable
         * interface; a null binder gives null, never a Proxy around null.
         */
        public static IUpnpServiceCp asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface is non-null only when obj is a local object that attached this
            // descriptor, which means the service lives in the caller's own process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Local path: the caller holds the implementation directly, so arguments are not
            // copied through Parcels and an array passed in is the caller's own object.
            if (iin != null && iin instanceof IUpnpServiceCp)
                return ((IUpnpServiceCp) iin);

            // Remote path: a new Proxy is created on every call, so two Proxy objects for the same
            // service are distinct even though their asBinder results match.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // Returning this makes the Stub itself the object that is flattened into Parcels when
            // the service is handed to another process.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by the cases that read their first string into a named local before calling
            // the implementation.
            String _arg0;
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR; no token check applies
                // to this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setNwInterface:
                    data.enforceInterface(DESCRIPTOR);
                    // One string and nothing else; the void method leaves only the no-exception
                    // header in the reply.
                    _arg0 = data.readString();
                    this.setNwInterface(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refreshDeviceList:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates call arguments left to right, so readInt runs before
                    // readString, matching the Proxy's writeInt-then-writeString order.
                    this.refreshDeviceList(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refreshDmsList:
                    data.enforceInterface(DESCRIPTOR);
                    // Same int-then-string layout as the device-list case; only the transaction
                    // code selects which implementation method runs.
                    this.refreshDmsList(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refreshDmrList:
                    data.enforceInterface(DESCRIPTOR);
                    this.refreshDmrList(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearAndRefreshDeviceList:
                    data.enforceInterface(DESCRIPTOR);
                    // The three clear-and-refresh cases reuse the int-then-string layout of the
                    // refresh cases, so a caller switching between them changes only the code.
                    this.clearAndRefreshDeviceList(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearAndRefreshDmsList:
                    data.enforceInterface(DESCRIPTOR);
                    this.clearAndRefreshDmsList(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearAndRefreshDmrList:
                    data.enforceInterface(DESCRIPTOR);
                    this.clearAndRefreshDmrList(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLastError: {
                    data.enforceInterface(DESCRIPTOR);
                    // writeNoException must come before the result because the Proxy calls
                    // readException before readInt; reversing them would make the client read the
                    // result bytes as an exception header.
                    int _result = this.getLastError(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLastErrorMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null string from the implementation is written as null and reaches the
                    // caller as null.
                    String _result = this.getLastErrorMsg(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setAVTransportURI: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads string, int, string, string; the next-URI case below uses the same
                    // four-field layout under its own code.
                    int _result = this.setAVTransportURI(data.readString(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setNextAVTransportURI: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.setNextAVTransportURI(data.readString(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMediaInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null array from the implementation is written with length -1 and becomes
                    // null again at the client's createByteArray.
                    byte[] _result = this.getMediaInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getTransportInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getTransportInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getPositionInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getPositionInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getDeviceCapabilities: {
                    data.enforceInterface(DESCRIPTOR);
                    // Like the other byte-array getters, the reply carries the no-exception header
                    // and then one length-prefixed byte array.
                    byte[] _result = this.getDeviceCapabilities(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getTransportSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getTransportSettings(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two arguments only: the device string and the int, with the int status
                    // returned unchanged to the caller.
                    int _result = this.stop(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    // Adds a third string after the int, in the same position the Proxy writes the
                    // play speed.
                    int _result = this.play(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.pause(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_seek: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two ints are read back to back after the device string; since both are ints,
                    // swapping their writes on the Proxy side would go unnoticed and silently
                    // exchange the values.
                    int _result = this.seek(data.readString(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.next(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_previous: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.previous(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPlayMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // Device string, int, then the mode string, the same shape as play and
                    // selectPreset but under its own code.
                    int _result = this.setPlayMode(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentTransportActions: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads are split into named locals here, but the order is still string then
                    // int as written by the Proxy.
                    _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    String[] _result = this.getCurrentTransportActions(_arg0, _arg1);
                    reply.writeNoException();
                    // writeStringArray writes -1 for a null array, which the client's
                    // createStringArray turns back into null.
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getDmsProtocolInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getDmsProtocolInfo(data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getDmrProtocolInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getDmrProtocolInfo(data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getProtocolInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getProtocolInfo(data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_listPreset: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.listPreset(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_selectPreset: {
                    data.enforceInterface(DESCRIPTOR);
                    // Device string, int and a string, with an int result; listPreset above takes
                    // only the first two and returns bytes.
                    int _result = this.selectPreset(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVolume(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    // The desired level is a fourth, trailing int after the channel string; the DB
                    // variant below has the same layout.
                    int _result = this.setVolume(data.readString(), data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVolumeDB: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVolumeDB(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setVolumeDB: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.setVolumeDB(data.readString(), data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMute: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMute(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setMute: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int; any nonzero value reads as true, while the
                    // Proxy only ever writes 1 or 0.
                    int _result = this.setMute(data.readString(), data.readInt(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_callSoapAction: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0_callSoapAction = data.readString();
                    String _arg1_callSoapAction = data.readString();
                    String _arg2_callSoapAction = data.readString();
                    // createStringArray builds a new array from the caller's input values, or null
                    // when the caller sent none.
                    String[] _inArg_callSoapAction = data.createStringArray();
                    // This is the length of the caller's out array, or -1 when the caller passed
                    // null; its contents are never sent.
                    int _outArgSize = data.readInt();
                    String[] _outArg_callSoapAction = null;
                    // For a size of 3 a fresh String[3] is allocated with all elements null for
                    // the implementation to fill; for -1 the implementation receives null instead
                    // of an array.
                    if (_outArgSize >= 0) {
                        _outArg_callSoapAction = new String[_outArgSize];
                    }
                    int _result = this.callSoapAction(_arg0_callSoapAction, _arg1_callSoapAction, _arg2_callSoapAction, _inArg_callSoapAction, _outArg_callSoapAction);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The result int goes first and the filled array second, because the Proxy
                    // reads them in that order and then copies the array into the caller's.
                    reply.writeStringArray(_outArg_callSoapAction);
                    return true;
                }
                case TRANSACTION_subscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings in, one int out; the Proxy writes them as the service id
                    // followed by the device id.
                    int _result = this.subscribe(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unsubscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    // The single int argument is passed straight through, and the int result comes
                    // back the same way.
                    int _result = this.unsubscribe(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerGenaListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the binder the client wrote, and the listener type's
                    // asInterface turns it into an object the service can call; for a client in
                    // another process those calls travel back into that process.
                    IHueyGenaEventListener _arg0_regist = IHueyGenaEventListener.Stub.asInterface(data.readStrongBinder());
                    this.registerGenaListener(_arg0_regist);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterGenaListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each transaction produces a new wrapper, so a listener is matched with the
                    // one registered earlier by comparing asBinder values, since the same remote
                    // object arrives as the same IBinder in this process.
                    IHueyGenaEventListener _arg0_unregist = IHueyGenaEventListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterGenaListener(_arg0_unregist);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWifiMulticastLock:
                    data.enforceInterface(DESCRIPTOR);
                    // A void call with one boolean encoded as an int; nonzero means true.
                    this.setWifiMulticastLock(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two strings in, an int out, read in the order device string then property
                    // name.
                    int _result = this.setProperty(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for any other.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the service is in another process: each method
         * packs its arguments, performs a blocking transact and unpacks the reply.
         */
        public static class Proxy implements IUpnpServiceCp {
            /**
             * The remote binder received in asInterface; every method sends its transaction
             * through it.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so passing a Proxy onward hands over
                // the original service reference.
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // Not an interface method; it reports the same DESCRIPTOR that every request
                // carries as its token.
                return DESCRIPTOR;
            }

            @Override
            public void refreshDeviceList(int timeoutMsec, String filter) throws RemoteException {
                // Parcels come from a shared pool through obtain and go back through recycle in
                // the finally block, so they are released even when transact or readException
                // throws.
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must be written before any argument, because enforceInterface on
                    // the service side reads it first.
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeInt(timeoutMsec);
                    args.writeString(filter);
                    // Flags 0 make this a two-way, blocking call: the calling thread waits until
                    // the service has run the method and replied, so a slow implementation stalls
                    // the caller.
                    this.mRemote.transact(TRANSACTION_refreshDeviceList, args, reply, 0);
                    // readException rethrows an exception the service wrote into the reply; for
                    // void methods this header is the only thing read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public void setNwInterface(String addr) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(addr);
                    this.mRemote.transact(TRANSACTION_setNwInterface, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public void refreshDmsList(int timeoutMsec, String filter) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeInt(timeoutMsec);
                    args.writeString(filter);
                    this.mRemote.transact(TRANSACTION_refreshDmsList, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public void refreshDmrList(int timeoutMsec, String filter) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeInt(timeoutMsec);
                    args.writeString(filter);
                    this.mRemote.transact(TRANSACTION_refreshDmrList, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public void clearAndRefreshDeviceList(int timeoutMsec, String filter) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeInt(timeoutMsec);
                    args.writeString(filter);
                    this.mRemote.transact(TRANSACTION_clearAndRefreshDeviceList, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public void clearAndRefreshDmsList(int timeoutMsec, String filter) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeInt(timeoutMsec);
                    args.writeString(filter);
                    this.mRemote.transact(TRANSACTION_clearAndRefreshDmsList, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public void clearAndRefreshDmrList(int timeoutMsec, String filter) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeInt(timeoutMsec);
                    args.writeString(filter);
                    this.mRemote.transact(TRANSACTION_clearAndRefreshDmrList, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public int getLastError(String deviceUdn) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    this.mRemote.transact(TRANSACTION_getLastError, args, reply, 0);
                    reply.readException();
                    // Read only after readException has passed, because the int sits after the
                    // no-exception header in the reply.
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public String getLastErrorMsg(String deviceUdn) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    this.mRemote.transact(TRANSACTION_getLastErrorMsg, args, reply, 0);
                    reply.readException();
                    // readString returns null when the service wrote a null string.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int setAVTransportURI(String deviceUdn, int instanceId, String uri, String dlnaiteminfoxml) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(uri);
                    args.writeString(dlnaiteminfoxml);
                    this.mRemote.transact(TRANSACTION_setAVTransportURI, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int setNextAVTransportURI(String deviceUdn, int instanceId, String uri, String dlnaiteminfoxml) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(uri);
                    args.writeString(dlnaiteminfoxml);
                    this.mRemote.transact(TRANSACTION_setNextAVTransportURI, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getMediaInfo(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_getMediaInfo, args, reply, 0);
                    reply.readException();
                    // createByteArray allocates a new array sized from the length prefix in the
                    // reply, or returns null when that prefix is -1.
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getTransportInfo(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_getTransportInfo, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getPositionInfo(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_getPositionInfo, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getDeviceCapabilities(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_getDeviceCapabilities, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getTransportSettings(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_getTransportSettings, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int stop(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_stop, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int play(String deviceUdn, int instanceId, String spped) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(spped);
                    this.mRemote.transact(TRANSACTION_play, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int pause(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_pause, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int seek(String deviceUdn, int instanceId, int unit, String target) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeInt(unit);
                    args.writeString(target);
                    this.mRemote.transact(TRANSACTION_seek, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int next(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_next, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int previous(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_previous, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int setPlayMode(String deviceUdn, int instanceId, String playMode) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(playMode);
                    this.mRemote.transact(TRANSACTION_setPlayMode, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public String[] getCurrentTransportActions(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_getCurrentTransportActions, args, reply, 0);
                    reply.readException();
                    // createStringArray builds a new array from the reply, or returns null when
                    // the service wrote null.
                    _result = reply.createStringArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getDmsProtocolInfo(String deviceUdn) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    this.mRemote.transact(TRANSACTION_getDmsProtocolInfo, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getDmrProtocolInfo(String deviceUdn) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    this.mRemote.transact(TRANSACTION_getDmrProtocolInfo, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] getProtocolInfo(String deviceUdn) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    this.mRemote.transact(TRANSACTION_getProtocolInfo, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public byte[] listPreset(String deviceUdn, int instanceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    this.mRemote.transact(TRANSACTION_listPreset, args, reply, 0);
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int selectPreset(String deviceUdn, int instanceId, String channel) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(channel);
                    this.mRemote.transact(TRANSACTION_selectPreset, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int getVolume(String deviceUdn, int instanceId, String channel) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(channel);
                    this.mRemote.transact(TRANSACTION_getVolume, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int setVolume(String deviceUdn, int instanceId, String channel, int desiredVolume) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(channel);
                    args.writeInt(desiredVolume);
                    this.mRemote.transact(TRANSACTION_setVolume, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int getVolumeDB(String deviceUdn, int instanceId, String channel) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(channel);
                    this.mRemote.transact(TRANSACTION_getVolumeDB, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int setVolumeDB(String deviceUdn, int instanceId, String channel, int desiredVolume) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(channel);
                    args.writeInt(desiredVolume);
                    this.mRemote.transact(TRANSACTION_setVolumeDB, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int getMute(String deviceUdn, int instanceId, String channel) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(channel);
                    this.mRemote.transact(TRANSACTION_getMute, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int setMute(String deviceUdn, int instanceId, String channel, boolean desiredMute) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeInt(instanceId);
                    args.writeString(channel);
                    // Encoded as 1 or 0 because the Parcel calls used here carry no boolean type;
                    // the service treats any nonzero value as true.
                    args.writeInt(desiredMute ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setMute, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int callSoapAction(String deviceUdn, String serviceId, String action, String[] params, String[] ret) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeString(serviceId);
                    args.writeString(action);
                    // The input array is written with its length, or as -1 if params is null.
                    args.writeStringArray(params);
                    // Only the out array's length is sent, not its contents: a ret of length 4
                    // sends 4, and the service allocates its own String[4].
                    if (ret == null) {
                        args.writeInt(-1);
                    } else {
                        args.writeInt(ret.length);
                    }
                    this.mRemote.transact(TRANSACTION_callSoapAction, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // readStringArray copies the reply's elements into ret in place and throws if
                    // the reply's length differs from ret.length; the lengths match because the
                    // service writes back the array it sized from the length sent.
                    reply.readStringArray(ret);
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int subscribe(String serviceId, String deviceId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(serviceId);
                    args.writeString(deviceId);
                    this.mRemote.transact(TRANSACTION_subscribe, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public int unsubscribe(int subscriptionId) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeInt(subscriptionId);
                    this.mRemote.transact(TRANSACTION_unsubscribe, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }

            @Override
            public void registerGenaListener(IHueyGenaEventListener listener) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise its asBinder result is
                    // written, which is a local Stub when the listener lives in this process.
                    args.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerGenaListener, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

            }

            @Override
            public void unregisterGenaListener(IHueyGenaEventListener listener) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_unregisterGenaListener, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public void setWifiMulticastLock(boolean acquire) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    // Written as 1 or 0; the service reads any nonzero value as true.
                    args.writeInt(acquire ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setWifiMulticastLock, args, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    args.recycle();
                }
            }

            @Override
            public int setProperty(String deviceUdn, String propertyName) throws RemoteException {
                Parcel args = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    args.writeInterfaceToken(DESCRIPTOR);
                    args.writeString(deviceUdn);
                    args.writeString(propertyName);
                    this.mRemote.transact(TRANSACTION_setProperty, args, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    args.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Carries one string and returns nothing.
     */
    void setNwInterface(String address) throws RemoteException;

    /**
     * Sent as an int followed by a string; the Proxy names the int timeoutMsec and the string
     * filter, while here the names differ, so callers should rely on position, not name.
     */
    void refreshDeviceList(int filter, String id) throws RemoteException;

    void refreshDmsList(int filter, String id) throws RemoteException;

    void refreshDmrList(int filter, String id) throws RemoteException;

    /**
     * Sent under its own code with the same int-then-string layout as refreshDeviceList.
     */
    void clearAndRefreshDeviceList(int filter, String id) throws RemoteException;

    void clearAndRefreshDmsList(int filter, String id) throws RemoteException;

    void clearAndRefreshDmrList(int filter, String id) throws RemoteException;

    /**
     * Takes a device string and returns an int status; getLastErrorMsg below returns a string for
     * the same argument.
     */
    int getLastError(String deviceUdn) throws RemoteException;

    String getLastErrorMsg(String deviceUdn) throws RemoteException;

    /**
     * The four arguments are sent in declaration order, so reordering parameters here without
     * changing both Proxy and onTransact would break the wire layout.
     */
    int setAVTransportURI(String deviceUdn, int instanceId, String uri, String dlnaiteminfoxml) throws RemoteException;

    int setNextAVTransportURI(String deviceUdn, int instanceId, String uri, String dlnaiteminfoxml) throws RemoteException;

    /**
     * Returns an opaque byte array; a null returned by the implementation reaches a remote caller
     * as null.
     */
    byte[] getMediaInfo(String deviceUdn, int instanceId) throws RemoteException;

    byte[] getTransportInfo(String deviceUdn, int instanceId) throws RemoteException;

    byte[] getPositionInfo(String deviceUdn, int instanceId) throws RemoteException;

    byte[] getDeviceCapabilities(String deviceUdn, int instanceId) throws RemoteException;

    byte[] getTransportSettings(String deviceUdn, int instanceId) throws RemoteException;

    /**
     * Returns an int status from the implementation; the int argument is sent second, after the
     * device string.
     */
    int stop(String deviceUdn, int instanceId) throws RemoteException;

    int play(String deviceUdn, int instanceId, String spped) throws RemoteException;

    int pause(String deviceUdn, int instanceId) throws RemoteException;

    /**
     * Both ints are sent positionally after the device string, unit first, and the target string
     * follows them.
     */
    int seek(String deviceUdn, int instanceId, int unit, String target) throws RemoteException;

    int next(String deviceUdn, int instanceId) throws RemoteException;

    int previous(String deviceUdn, int instanceId) throws RemoteException;

    int setPlayMode(String deviceUdn, int instanceId, String playMode) throws RemoteException;

    /**
     * Returns a string array; null survives the round trip as null.
     */
    String[] getCurrentTransportActions(String deviceUdn, int instanceId) throws RemoteException;

    byte[] getDmsProtocolInfo(String deviceUdn) throws RemoteException;

    byte[] getDmrProtocolInfo(String deviceUdn) throws RemoteException;

    byte[] getProtocolInfo(String deviceUdn) throws RemoteException;

    byte[] listPreset(String deviceUdn, int instanceId) throws RemoteException;

    int selectPreset(String deviceUdn, int instanceId, String channel) throws RemoteException;

    /**
     * The second parameter is named channelId here but instanceId in the Proxy; both are the same
     * positional int.
     */
    int getVolume(String deviceUdn, int channelId, String channel) throws RemoteException;

    int setVolume(String deviceUdn, int channelId, String channel, int desiredVolume) throws RemoteException;

    int getVolumeDB(String deviceUdn, int channelId, String channel) throws RemoteException;

    int setVolumeDB(String deviceUdn, int channelId, String channel, int desiredVolume) throws RemoteException;

    int getMute(String deviceUdn, int channelId, String channel) throws RemoteException;

    /**
     * The boolean is sent as an int and read back as nonzero for true.
     */
    int setMute(String deviceUdn, int channelId, String channel, boolean desiredMute) throws RemoteException;

    /**
     * The fifth argument is an out array: a remote caller must supply one sized for the values
     * expected, since only its length is sent and the service fills a copy that is then written
     * back into it.
     */
    int callSoapAction(String deviceUdn, String serviceId, String action, String[] inariable, String[] outariable) throws RemoteException;

    int subscribe(String serviceId, String deviceId) throws RemoteException;

    int unsubscribe(int subscriptionId) throws RemoteException;

    /**
     * The listener is sent as a binder, so the service can call it from another process.
     */
    void registerGenaListener(IHueyGenaEventListener listener) throws RemoteException;

    void unregisterGenaListener(IHueyGenaEventListener listener) throws RemoteException;

    /**
     * Carries a single boolean and returns nothing.
     */
    void setWifiMulticastLock(boolean acquire) throws RemoteException;

    /**
     * Two strings in, an int status out.
     */
    int setProperty(String deviceUdn, String propertyName) throws RemoteException;
}
