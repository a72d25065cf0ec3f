/*
 * Defines the Binder IPC contract for a service that keeps registered media servers, their
 * forwarding information, RMS registration entries, a remote-access flag and session records. On
 * the service side, Stub.onTransact reads the interface token and arguments from the incoming
 * Parcel, calls the matching abstract method, and writes an exception header and then any result.
 * On the client side, Proxy writes the token and arguments, calls transact with the method's code
 * and reads the reply in the same order. Both sides must agree on the transaction codes, the
 * argument order and the nullable-object convention, which is an int 1 followed by the object or
 * an int 0 for null. asInterface decides whether callers get the local Stub or a Proxy.
 */
package jp.co.prirolix.security.rmsm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import jp.co.prirolix.upnp.MediaServerInfo;

/**
 * RmsManager Service用IPC Interface
 * 
 * RmsManagerパッケージ外のパッケージ（UI層等）からサービスに対して各種操作を行う為の AIDLファイルをもとに生成したIPC Interfaceクラス。
 */
public interface IRmsManager extends IInterface {
    /**
     * DMSを登録する。
     * 
     * @param info
     *            登録する DMS の情報
     */
    public void register(MediaServerInfo info) throws RemoteException;

    /**
     * DMSを抹消する。
     * 
     * @param info
     *            抹消する DMS の情報
     */
    public void unregister(MediaServerInfo info) throws RemoteException;

    /**
     * DMSを取得する。
     * 
     * @param udn
     *            取得する DMS の UDN
     * 
     * @return 取得した DMS の情報
     */
    public MediaServerInfo getRegisteredMediaServerInfo(String udn) throws RemoteException;

    /**
     * 登録済み MediaServer の一覧を取得する。
     * 
     * @return 登録済み MediaServer 情報リスト
     */
    public List<MediaServerInfo> getRegisteredMediaServerInfoList() throws RemoteException;

    /**
     * 指定したUDNを持つ MediaServer の転送先情報を取得する。
     * 
     * @param udn
     *            転送先情報を取得する DMS の UDN
     * 
     * @return DMSの転送先情報
     */
    public ForwardInfo getForwardInfo(String udn) throws RemoteException;

    /**
     * 指定した MediaServer が登録されているかを調べる。
     * 
     * @param info
     *            登録されているかを調べる MediaServerInfo
     */
    public void isRegistered(MediaServerInfo info) throws RemoteException;

    /**
     * RMS登録情報の設定・更新を行う。
     * 
     * @param info
     *            設定する RmsRegiInfo
     */
    public void setRmsRegiInfo(RmsRegiInfo info) throws RemoteException;

    /**
     * RMSの登録情報を取得する。
     * 
     * @param udn
     *            取得する DMS の UDN
     * 
     * @return 取得した RmsRegiInfo
     */
    public RmsRegiInfo getRmsRegiInfo(String udn) throws RemoteException;

    /**
     * 遠隔アクセス可否の設定を行う。
     * 
     * @param flag
     *            設定値
     */
    public void setRemoteAccessFlag(boolean flag) throws RemoteException;

    /**
     * 接続状態時に、自端末が遠隔アクセス可能か否かの可否フラグを取得する。
     */
    public boolean getRemoteAccessFlag() throws RemoteException;

    /**
     * セッション開始を通知するメソッド。
     * 
     * @param sessionId
     *            開始するセッションID
     */
    public void startSession(String sessionId) throws RemoteException;

    /**
     * セッション停止を通知するメソッド。
     * 
     * @param sessionId
     *            操作対象セッションID
     */
    public void stopSession(String sessionId) throws RemoteException;

    /**
     * 現時点のセッション情報を取得する為のメソッド。
     * 
     * @param sessionId
     *            取得対象 sessionID
     */
    public SessionInfo getCurrentSessionInfo(String sessionId) throws RemoteException;

    /**
     * 現時点の全てのセッション情報を返却する。
     */
    public List<SessionInfo> getCurrentSessionInfoList() throws RemoteException;

    /**
     * IRmsManagerのスタブクラス
     */
    public static abstract class Stub extends Binder implements IRmsManager {
        /**
         * This token is written by every Proxy call and checked by enforceInterface in each case.
         * It is also returned for INTERFACE_TRANSACTION. Proxy repeats the same literal, so the
         * two must stay identical.
         */
        private static final String DESCRIPTOR = "jp.co.prirolix.security.rmsm.api.IRmsManager";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR. When queryLocalInterface is then called in
            // the same process, it returns this object and asInterface skips marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRmsManager interface, generating a proxy if needed.
         */
        public static IRmsManager asInterface(IBinder obj) {
            // A null binder gives back null rather than a Proxy that would fail on its first call.
            if ((obj == null)) {
                return null;
            }
            // If the binder lives in this process, the implementation is returned and called
            // directly. Otherwise the remote binder is wrapped in a Proxy, and every call is
            // turned into a Parcel round trip.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRmsManager))) {
                return ((IRmsManager) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // On the service side the Stub is its own binder. Proxy.asBinder returns the wrapped
            // remote binder instead.
            return this;
        }

        // IPC送信対象メソッド
        // 一意なコードを設定する
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * The codes are consecutive offsets from FIRST_CALL_TRANSACTION; for example,
         * getForwardInfo is FIRST_CALL_TRANSACTION + 4. Proxy and Stub use the same constants, so
         * inserting or reordering a code changes which method a client that uses a different
         * numbering would reach.
         */
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getRegisteredMediaServerInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getRegisteredMediaServerInfoList = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_getForwardInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_isRegistered = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_setRmsRegiInfo = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_getRmsRegiInfo = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_setRemoteAccessFlag = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_getRemoteAccessFlag = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_startSession = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_stopSession = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_getCurrentSessionInfo = (IBinder.FIRST_CALL_TRANSACTION + 12);

        static final int TRANSACTION_getCurrentSessionInfoList = (IBinder.FIRST_CALL_TRANSACTION + 13);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads the arguments in exactly the order its Proxy method wrote them. A
            // code that matches no case falls through to Binder's default handling below.
            switch (code) {
            // This is the framework's standard descriptor query. It is answered with the token and
            // needs no enforceInterface check, because the caller sends no token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_register: {
                // Checks that the caller wrote this interface's token first. If the token does not
                // match, Android's Parcel throws instead of reading the data as arguments.
                data.enforceInterface(DESCRIPTOR);
                MediaServerInfo _arg0;
                // The leading int tells the two cases apart: non-zero means a MediaServerInfo
                // follows and is rebuilt by its CREATOR, and 0 means the implementation receives
                // null.
                if ((0 != data.readInt())) {
                    _arg0 = MediaServerInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.register(_arg0);
                // Writes the success header that Proxy.readException consumes before it reads any
                // result. For void methods, nothing else follows.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregister: {
                data.enforceInterface(DESCRIPTOR);
                MediaServerInfo _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = MediaServerInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.unregister(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRegisteredMediaServerInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                // readString can yield null when the client sent a null udn. The value is passed
                // through unchanged.
                _arg0 = data.readString();
                MediaServerInfo _result = this.getRegisteredMediaServerInfo(_arg0);
                reply.writeNoException();
                // Results use the same presence flag as the arguments: 1 and then the object, or
                // just 0 for null. PARCELABLE_WRITE_RETURN_VALUE marks it as a return value;
                // ForwardInfo and RmsRegiInfo ignore flags.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getRegisteredMediaServerInfoList: {
                data.enforceInterface(DESCRIPTOR);
                List<MediaServerInfo> _result = this.getRegisteredMediaServerInfoList();
                reply.writeNoException();
                // writeTypedList writes the element count and then each element with its own
                // presence flag. A null list is written as count -1, which createTypedArrayList on
                // the proxy side turns back into null.
                reply.writeTypedList(_result);
                return true;
            }

            case TRANSACTION_getForwardInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                ForwardInfo _result = this.getForwardInfo(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    // The reply for getForwardInfo then looks like this: exception header, 1, the
                    // ForwardInfo layout (marker, global address, marker, local address, seven
                    // ints). Proxy.getForwardInfo reads it back through ForwardInfo.CREATOR.
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_isRegistered: {
                data.enforceInterface(DESCRIPTOR);
                MediaServerInfo _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = MediaServerInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                // Only the header is written afterwards. The reply carries no result value for
                // this call.
                this.isRegistered(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setRmsRegiInfo: {
                data.enforceInterface(DESCRIPTOR);
                RmsRegiInfo _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = RmsRegiInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.setRmsRegiInfo(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRmsRegiInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                RmsRegiInfo _result = this.getRmsRegiInfo(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setRemoteAccessFlag: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0;
                // A boolean travels as an int. Any non-zero value is read as true, matching the 1
                // or 0 written by Proxy.setRemoteAccessFlag.
                _arg0 = (0 != data.readInt());
                this.setRemoteAccessFlag(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRemoteAccessFlag: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.getRemoteAccessFlag();
                reply.writeNoException();
                // Encoded as 1 or 0, which the proxy decodes with a non-zero test.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_startSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                // The session id is passed as read, null included. How ids are matched between
                // startSession and stopSession is up to the implementation.
                this.startSession(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopSession: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.stopSession(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCurrentSessionInfo: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                SessionInfo _result = this.getCurrentSessionInfo(_arg0);
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getCurrentSessionInfoList: {
                data.enforceInterface(DESCRIPTOR);
                List<SessionInfo> _result = this.getCurrentSessionInfoList();
                reply.writeNoException();
                // Same count-prefixed list encoding as the media server list, decoded by
                // SessionInfo.CREATOR.
                reply.writeTypedList(_result);
                return true;
            }
            }
            // Codes that match no case, including codes from a client with a different numbering,
            // are handed to Binder, which reports them as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * IRmsManagerのプロキシクラス
         */
        static class Proxy implements IRmsManager {
            /**
             * The remote service binder that every call goes through. Proxy keeps no other state,
             * so all results come from the service each time.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same literal as Stub's DESCRIPTOR. It is not part of the IRmsManager
             * interface.
             */
            public String getInterfaceDescriptor() {
                return "jp.co.prirolix.security.rmsm.api.IRmsManager";
            }

            @Override
            public void register(MediaServerInfo info) throws RemoteException {
                // Both parcels come from Android's pool. The finally block recycles them even when
                // transact or readException throws, so no parcel is left unreleased.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because the stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    if ((info != null)) {
                        data.writeInt(1);
                        // Written with flags 0, because this is an argument and not a return
                        // value. The stub reads the matching presence int and then
                        // MediaServerInfo.CREATOR.
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: the thread blocks until the service has
                    // filled the reply or the binder fails, in which case RemoteException is
                    // thrown.
                    mRemote.transact(Stub.TRANSACTION_register, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply. On success it
                    // consumes the header written by writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregister(MediaServerInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_unregister, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public MediaServerInfo getRegisteredMediaServerInfo(String udn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                MediaServerInfo _result;
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    data.writeString(udn);
                    mRemote.transact(Stub.TRANSACTION_getRegisteredMediaServerInfo, data, reply, 0);
                    reply.readException();
                    // Mirrors the stub's result encoding: 0 becomes null, and any other value
                    // means a MediaServerInfo follows.
                    if ((0 != reply.readInt())) {
                        _result = MediaServerInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // The result is returned after the reply has been recycled. This works because the
                // object was fully built from the parcel beforehand.
                return _result;
            }

            @Override
            public List<MediaServerInfo> getRegisteredMediaServerInfoList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<MediaServerInfo> _result;
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    mRemote.transact(Stub.TRANSACTION_getRegisteredMediaServerInfoList, data, reply, 0);
                    reply.readException();
                    // Reads the count and then each element. A count of -1 gives null and 0 gives
                    // an empty list, so callers can receive either.
                    _result = reply.createTypedArrayList(MediaServerInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public ForwardInfo getForwardInfo(String udn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ForwardInfo _result;
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    data.writeString(udn);
                    mRemote.transact(Stub.TRANSACTION_getForwardInfo, data, reply, 0);
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        // ForwardInfo.CREATOR delegates to the ForwardInfo(Parcel) constructor,
                        // which reads the two marked addresses and then the seven ints.
                        _result = ForwardInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void isRegistered(MediaServerInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_isRegistered, data, reply, 0);
                    // Only the exception header is read. The call gives the client no answer, and
                    // a failure reported by the service surfaces as a thrown exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRmsRegiInfo(RmsRegiInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    if ((info != null)) {
                        data.writeInt(1);
                        // Writes RmsRegiInfo's layout: a marker, the udn, then the access type. An
                        // object whose udn is null cannot be built through the public constructor.
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setRmsRegiInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public RmsRegiInfo getRmsRegiInfo(String udn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                RmsRegiInfo _result;
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    data.writeString(udn);
                    mRemote.transact(Stub.TRANSACTION_getRmsRegiInfo, data, reply, 0);
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        // RmsRegiInfo.CREATOR uses the protected Parcel constructor, which accepts
                        // a null udn marker without the check the public constructor makes.
                        _result = RmsRegiInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void setRemoteAccessFlag(boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    // Encoded as 1 for true and 0 for false, matching the stub's non-zero test.
                    data.writeInt(((flag) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setRemoteAccessFlag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getRemoteAccessFlag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    mRemote.transact(Stub.TRANSACTION_getRemoteAccessFlag, data, reply, 0);
                    reply.readException();
                    // The value is read only after readException, because the flag follows the
                    // header in the reply.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void startSession(String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    // A null session id is sent as a null string, and the stub passes it through
                    // as null.
                    data.writeString(sessionId);
                    mRemote.transact(Stub.TRANSACTION_startSession, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopSession(String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    data.writeString(sessionId);
                    mRemote.transact(Stub.TRANSACTION_stopSession, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SessionInfo getCurrentSessionInfo(String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SessionInfo _result;
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    data.writeString(sessionId);
                    mRemote.transact(Stub.TRANSACTION_getCurrentSessionInfo, data, reply, 0);
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        // A 0 flag, which the stub writes when the service returns null, gives
                        // null here.
                        _result = SessionInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<SessionInfo> getCurrentSessionInfoList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<SessionInfo> _result;
                try {
                    data.writeInterfaceToken("jp.co.prirolix.security.rmsm.api.IRmsManager");
                    mRemote.transact(Stub.TRANSACTION_getCurrentSessionInfoList, data, reply, 0);
                    reply.readException();
                    // Same decoding as the media server list. The list can be null, empty or
                    // filled, depending on what the service returned.
                    _result = reply.createTypedArrayList(SessionInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
}
