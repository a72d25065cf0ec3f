/*
 * Wraps a native remote media server manager behind a Java API for registering remote-access media
 * servers by UDN, querying registrations and forward info, storing registration details, toggling
 * a remote-access flag, and starting or stopping sessions. The static initializer loads the native
 * libraries and initializes the native side before any instance exists. Each constructor then gets
 * an int handle from native_getInstance, and every public method passes that handle as the first
 * argument to its native counterpart. Most public methods validate their arguments in Java, log
 * start and end under the "RMSM" tag, and rethrow encoding or index errors from native lookups as
 * RuntimeException. Disconnect events reach the listener through the
 * SessionDisconnectedEventManager that was handed to native code at construction.
 */
package jp.co.prirolix.security.rmsm;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.security.DebuggerDetectedException;
import jp.co.prirolix.security.dtcp.AuthenticationException;
import jp.co.prirolix.security.dtcp.AuthenticationTimeoutException;
import jp.co.prirolix.security.dtcp.DeviceCertificateException;
import jp.co.prirolix.security.dtcp.DtcpipServiceLimitException;
import jp.co.prirolix.security.dtcp.DtcpipServiceNotRunningException;
import jp.co.prirolix.security.dtcp.RemoteAccessRegisterLimitException;
import jp.co.prirolix.security.dtcp.RevocationListUnusableException;
import jp.co.prirolix.security.dtcp.SecretParamException;
import jp.co.prirolix.security.rmsm.api.ForwardInfo;
import jp.co.prirolix.security.rmsm.api.RmsRegiInfo;
import jp.co.prirolix.security.rmsm.api.SessionInfo;
import jp.co.prirolix.security.rmsm.api.VianaConnectedRmsRegiInfo;
import jp.co.prirolix.upnp.MediaServerInfo;
import jp.co.prirolix.util.Log;

/**
 * リモートメディアサーバの管理クラス.
 * 
 * @see MediaServerInfo
 */
public class RemoteMediaServerManager {
    /* RMSM用ロード */
    static {
        // Referencing RmsmLoader runs its static initializer, which loads the dependent libraries
        // and the RMSM library. This must happen before native_init, because calling a native
        // method before its library is loaded fails with UnsatisfiedLinkError.
        RmsmLoader.loadLibrary();
        // Runs once per class initialization, so the shared native setup is finished before either
        // constructor calls native_getInstance.
        native_init();
    }

    /**
     * タイムアウト.
     */
    private int DEFAULT_TIMEOUT = 30 * 1000;
    /**
     * セッション切断イベントマネージャ.
     */
    private SessionDisconnectedEventManager m_sdeManager;
    /**
     * ネイティブオブジェクト.
     */
    private final int m_nativeRmsManager;

    /**
     * SessionDisconnectedEventListenerのネイティブ側インスタンスへのポインタ.
     */
    private int m_nativeSessionDisconnectedListener;

    /**
     * コンストラクタ.
     */
    public RemoteMediaServerManager() {
        // セッション切断イベントマネージャ
        m_sdeManager = null;
        // ネイティブオブジェクトの取得
        m_nativeRmsManager = native_getInstance("", m_sdeManager);
    }

    /**
     * コンストラクタ.
     * 
     * @param name
     *            ライブラリ名
     */
    public RemoteMediaServerManager(final String name) throws java.io.IOException {
        // セッション切断イベントマネージャ
        m_sdeManager = new SessionDisconnectedEventManager();
        // ネイティブオブジェクトの取得
        m_nativeRmsManager = native_getInstance(name, m_sdeManager);
    }

    /**
     * セッション切断リスナーを登録する.
     * 
     * @param listener
     *            リスナー
     */
    public void setSessionDisconnectedEventListener(
            final SessionDisconnectedEventListener listener) {
        // Only the manager passed to native_getInstance receives native callbacks, so the listener
        // is stored there. With the no-argument constructor m_sdeManager is null, so this requires
        // an instance built with a library name.
        m_sdeManager.setSessionDisconnectedEventListener(listener);
    }

    /**
     * セッション切断リスナーを削除する.
     */
    public void removeSessionDisconnectedEventListener() {
        // Clears the listener on that same manager; later disconnect callbacks are dropped rather
        // than delivered.
        m_sdeManager.removeSessionDisconnectedEventListener();
    }

    /**
     * リモートアクセス機器を登録する.
     * 
     * @param info
     *            MediaServerInfo
     * @throws AuthenticationException
     *             認証タイムアウト例外
     */
    public void register(final MediaServerInfo info)
            throws AuthenticationException, DeviceCertificateException, SecretParamException,
            RevocationListUnusableException, SocketException, RemoteAccessRegisterLimitException,
            DtcpipServiceNotRunningException, DtcpipServiceLimitException, DebuggerDetectedException,
            UnsupportedRemoteAccessException, RemoteAccessRegisterException {
        Log.v("RMSM", "register() start");
        // 入力パラメータのチェック
        if (info == null) {
            // A null info is treated as a caller error and fails before any native work.
            // Registration outcomes, by contrast, arrive as the checked exceptions declared on
            // this method.
            throw new IllegalArgumentException();
        }

        try {
            // Native registration receives DEFAULT_TIMEOUT, which is 30 * 1000 = 30000. Its
            // failures arrive as the declared checked exceptions, such as authentication,
            // certificate, revocation-list, service-limit or registration-limit errors.
            native_register(m_nativeRmsManager, info, DEFAULT_TIMEOUT);
        } catch (AuthenticationTimeoutException e) {
            // AuthenticationTimeoutException is a subclass of AuthenticationException. Here it is
            // replaced by a plain AuthenticationException with no message, so callers see a
            // timeout as the same type as any other authentication failure. Other
            // AuthenticationExceptions from native code pass through unchanged.
            throw new AuthenticationException();
        }

        // Reached only when native_register returns normally; any exception skips this end log
        // line.
        Log.v("RMSM", "register() end");
    }

    /**
     * リモートアクセス機器を登録解除する.
     * 
     * @param info
     *            MediaServerInfo
     * @throws RemoteAccessRegisterException
     *             リモートアクセス解除例外
     */
    public void unregister(final MediaServerInfo info)
            throws RemoteAccessRegisterException, NoRegisterInfoException {
        Log.v("RMSM", "unregister() start");
        // 入力パラメータのチェック
        if (info == null) {
            // Same rule as in register: a null info is an argument error and is raised before the
            // UDN is read.
            throw new IllegalArgumentException();
        }

        final String udn = info.getUdn();
        // Only the UDN is sent to native code, so a missing UDN is reported as a registration
        // error rather than an argument error.
        if (udn == null) {
            throw new RemoteAccessRegisterException("UDN is null");
        }

        // NoRegisterInfoException, declared on native_unregister, propagates to the caller when no
        // matching registration is found.
        native_unregister(m_nativeRmsManager, udn);

        Log.v("RMSM", "unregister() end");
    }

    /**
     * 指定したUDNに対応するMediaServerInfoを得る.
     * 
     * @param udn
     *            udn
     * @return 該当するMediaServerInfo(ない場合null)
     */
    public MediaServerInfo getRegisteredMediaServerInfo(final String udn) {
        MediaServerInfo result = null;
        Log.v("RMSM", "getRegisteredMediaServerInfo() start");
        // 入力パラメータのチェック
        if (udn == null) {
            // A null udn fails fast, before the native lookup is attempted.
            throw new IllegalArgumentException();
        }

        try {
            // Both exceptions the native lookup can raise are wrapped in RuntimeException with the
            // original as cause, so this method declares no checked exception.
            // ArrayIndexOutOfBoundsException is already unchecked but is wrapped the same way.
            result = native_getRegisteredMediaServerInfo(
                    m_nativeRmsManager, udn);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Log.v("RMSM", "getRegisteredMediaServerInfo() end");

        return result;
    }

    /**
     * 登録しているすべてのMediaServerInfoを得る.
     * 
     * @return MediaServerInfo配列
     */
    public List<MediaServerInfo> getRegisteredMediaServerInfoList() {
        Log.v("RMSM", "getRegisteredMediaServerInfoList() start");
        // The native method builds an ArrayList, which is returned through the List interface with
        // no copy made in Java.
        List<MediaServerInfo> result = native_getRegisteredMediaServerInfoList(
                m_nativeRmsManager);
        Log.v("RMSM", "getRegisteredMediaServerInfoList() end");
        return result;
    }

    /**
     * 指定したUDNに対応するForwarInfoを得る.
     * 
     * @param udn
     *            udn
     * @return 該当するForwardInfo(ない場合null)
     */
    public ForwardInfo getForwardInfo(final String udn) throws RemoteAccessRegisterException {
        ForwardInfo result = null;
        Log.v("RMSM", "getForwardInfo() start");
        // 入力パラメータのチェック
        if (udn == null) {
            // A null udn fails with IllegalArgumentException, not with the declared
            // RemoteAccessRegisterException.
            throw new IllegalArgumentException();
        }

        try {
            // Uses the same wrapping as getRegisteredMediaServerInfo: encoding and index failures
            // become RuntimeException with the original kept as cause.
            result = native_getForwardInfo(m_nativeRmsManager, udn);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Log.v("RMSM", "getForwardInfo() end");

        return result;
    }

    /**
     * 登録済みリモートアクセス機器かどうかを判定する.
     * 
     * @param info
     *            MediaServerInfo
     * @return true:登録済み、false:未登録
     * @throws RemoteAccessRegisterException
     *             アクセス登録例外
     */
    public boolean isRegistered(final MediaServerInfo info)
            throws RemoteAccessRegisterException {
        Log.v("RMSM", "isRegistered() start");
        // 入力パラメータのチェック
        if (info == null) {
            throw new IllegalArgumentException();
        }

        final String udn = info.getUdn();
        // Same UDN rule as unregister: a null UDN becomes RemoteAccessRegisterException("UDN is
        // null").
        if (udn == null) {
            throw new RemoteAccessRegisterException("UDN is null");
        }

        // Only the UDN reaches native code, so registration is decided by UDN alone; the other
        // fields of info are not used here.
        final boolean result = native_isRegistered(m_nativeRmsManager, udn);

        Log.v("RMSM", "isRegistered() end");
        return result;
    }

    /**
     * リモートルームサーバ登録情報を設定する.
     * 
     * @param rsrInfo
     *            リモートルームサーバ登録情報
     * @throws RemoteAccessRegisterException
     *             アクセス登録例外
     */
    public void setRmsRegiInfo(final RmsRegiInfo rsrInfo)
            throws RemoteAccessRegisterException, NoRegisterInfoException {
        Log.v("RMSM", "setRmsRegiInfo() start");
        // 入力パラメータのチェック
        if (rsrInfo == null) {
            // Checks run in a fixed order: a null rsrInfo gives IllegalArgumentException, then a
            // null UDN gives RemoteAccessRegisterException, then the access type is dispatched.
            throw new IllegalArgumentException("rsrInfo is null");
        }

        final String udn = rsrInfo.getUdn();
        if (udn == null) {
            throw new RemoteAccessRegisterException("udn is null");
        }

        // The access type selects which native setter stores the info, and only 1024 is handled.
        // For example, a type of 0 falls to default and throws "Unknown AccessType".
        switch (rsrInfo.getAccessType()) {
        // Viana 接続のアクセスタイプ
        case 1024:
            // The cast assumes that every info reporting type 1024 is a VianaConnectedRmsRegiInfo.
            // Any other class reporting that type throws ClassCastException here.
            final VianaConnectedRmsRegiInfo viana =
                    (VianaConnectedRmsRegiInfo) rsrInfo;
            final String virtualIP = viana.getVirtualIP();
            // A Viana entry needs a virtual IP. A null one is rejected before the native setter
            // runs, so nothing is written natively for this UDN.
            if (virtualIP == null) {
                throw new RemoteAccessRegisterException(
                        "virtualIPAddress is null");
            }
            // Sends the UDN and virtual IP together. The break skips default, so the end log line
            // is reached only on this path.
            native_setRemoteServerRegiInfoForViana(m_nativeRmsManager, udn,
                    virtualIP);
            break;
        default:
            throw new RemoteAccessRegisterException("Unknown AccessType");
        }
        Log.v("RMSM", "setRmsRegiInfo() end");
    }

    /**
     * リモートルームサーバ登録情報を取得する.
     * 
     * @param udn
     *            udn
     * @return リモートルームサーバ登録情報、null(取得失敗時)
     */
    public RmsRegiInfo getRmsRegiInfo(final String udn) {
        RmsRegiInfo result = null;
        Log.v("RMSM", "getRmsRegiInfo() start");

        // 入力パラメータのチェック
        if (udn == null) {
            // Unlike setRmsRegiInfo, a null udn here is an argument error rather than a
            // RemoteAccessRegisterException.
            throw new IllegalArgumentException("udn is null");
        }

        try {
            // The native call builds the RmsRegiInfo. Encoding and index failures are wrapped as
            // RuntimeException, as in the other lookups.
            result = native_getRemoteServerRegiInfo(m_nativeRmsManager, udn);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Log.v("RMSM", "getRmsRegiInfo() end");

        return result;
    }

    /**
     * リモートアクセスフラグを設定する.
     * 
     * @param flag
     *            true:リモートアクセスを有効にする
     */
    public void setRemoteAccessFlag(final boolean flag) {
        Log.v("RMSM", "setRemoteAccessFlag() start");
        // The flag is kept only on the native side; getRemoteAccessFlag reads it back from there,
        // not from a Java field.
        native_setRemoteAccessFlag(m_nativeRmsManager, flag);
        Log.v("RMSM", "setRemoteAccessFlag() end");
    }

    /**
     * リモートアクセスフラグを取得する.
     * 
     * @return 現在のセッションでリモートアクセスが有効かどうかを返す.
     */
    public boolean getRemoteAccessFlag() {
        Log.v("RMSM", "getRemoteAccessFlag() start");
        final boolean result = native_getRemoteAccessFlag(m_nativeRmsManager);
        Log.v("RMSM", "getRemoteAccessFlag() end");
        return result;
    }

    /**
     * リソースを解放する.
     */
    public void release() {
        // Passes the handle to native_release. No Java field is cleared, and unlike most methods
        // this one does not log.
        native_release(m_nativeRmsManager);
    }

    /**
     * DTCP-IP セッションを開始する.
     * 
     * @param udn
     *            udn
     * @throws SocketException
     *             ネットワークインターフェース取得例外
     */
    public void startSession(final String udn) throws SocketException {
        // The session is bound to the interface chosen by WifiNicSelector. Only that interface's
        // name, not an address, is passed to native_startSession.
        final NicSelectorResult selectedNi =
                WifiNicSelector.selectNetworkInterface();
        // A null selection and an interface without a name both abort with an unchecked
        // RuntimeException before native code sees the session request.
        if (selectedNi == null) {
            throw new RuntimeException("Unknown NIC is selected.");
        }
        final String ifname = selectedNi.getNetworkInterface().getName();
        if (ifname == null) {
            throw new RuntimeException("Unknown NIC is selected.");
        }
        native_startSession(m_nativeRmsManager, udn, ifname);
    }

    /**
     * 現在のセッションを終了する.
     * 
     * @param udn
     *            udn
     */
    public void stopSession(final String udn) {
        // There is no udn check and no interface lookup here; the udn goes straight to native
        // code.
        native_stopSession(m_nativeRmsManager, udn);
    }

    /**
     * 現在のセッションのセッション 情報を取得する.
     * 
     * @param udn
     *            udn
     * @return セッション情報
     */
    public SessionInfo getCurrentSessionInfo(final String udn) {
        try {
            // Wraps the same two exception types as the other lookups, so the signature stays free
            // of checked exceptions.
            return native_getCurrentSessionInfo(m_nativeRmsManager, udn);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 現在履歴のあるセッション 情報を取得する.
     * 
     * @return セッション情報リスト
     */
    public List<SessionInfo> getCurrentSessionInfoList() {
        // Returns the native ArrayList directly, with no argument checks and no logging.
        return native_getCurrentSessionInfoList(m_nativeRmsManager);
    }

    /**
     * 現在のセッションのセッション 情報を取得する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            udn
     * @return セッション情報
     * @throws UnsupportedEncodingException
     *             文字コード変換例外
     */
    private final native SessionInfo native_getCurrentSessionInfo(
            int manager, String udn) throws UnsupportedEncodingException;

    /**
     * 現在履歴のあるセッション 情報を取得する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @return セッション情報リスト
     */
    private final native ArrayList<SessionInfo> native_getCurrentSessionInfoList(
            int manager);

    /**
     * UDNに対応するForwardInfoを取得する.
     * 
     * @param  manager ネイティブオブジェクト
     * @param  udn udn
     * @return ForwardInfo
     * @throws UnsupportedEncodingException
     *             文字コード変換例外
     */
    private final native ForwardInfo native_getForwardInfo(
            int manager, String udn) throws UnsupportedEncodingException;

    /**
     * インスタンスを取得する.
     * 
     * @param name
     *            ライブラリ名
     * @param mgr
     *            セッション切断イベントマネージャ
     * @return ネイティブオブジェクト
     */
    private final native int native_getInstance(
            String name, SessionDisconnectedEventManager mgr);

    /**
     * 指定したUDNに対応するMediaServerInfoを得る.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            UDN
     * @return 該当するMediaServerInfo(ない場合null)
     * @throws UnsupportedEncodingException
     *             文字コード変換例外
     */
    private final native MediaServerInfo native_getRegisteredMediaServerInfo(
            int manager, String udn) throws UnsupportedEncodingException;

    /**
     * 登録しているすべてのMediaServerInfoを得る.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @return MediaServerInfo配列
     */
    private final native ArrayList<MediaServerInfo>
            native_getRegisteredMediaServerInfoList(int manager);

    /**
     * リモートアクセスフラグを取得する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @return 現在のセッションでリモートアクセスが有効かどうかを返す.
     */
    private final native boolean native_getRemoteAccessFlag(int manager);

    /**
     * リモートルームサーバ登録情報を取得する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            UDN
     * @return リモートルームサーバ登録情報、null(取得失敗時)
     * @throws UnsupportedEncodingException
     *             文字コード変換例外
     */
    private final native RmsRegiInfo native_getRemoteServerRegiInfo(
            int manager, String udn) throws UnsupportedEncodingException;

    /**
     * ネイティブ側作成.
     */
    private static final native void native_init();

    /**
     * 登録済みリモートアクセス機器かどうかを判定する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            UDN
     * @return true:登録済み、false:未登録
     */
    private final native boolean native_isRegistered(int manager, String udn);

    /**
     * リモートアクセス機器を登録する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param info
     *            MediaServerInfo
     * @param timeout
     *            タイムアウト時間
     * @throws AuthenticationTimeoutException
     *             認証タイムアウト例外
     */
    private final native void native_register(
            int manager, MediaServerInfo info, int timeout)
            throws AuthenticationTimeoutException, AuthenticationException, DeviceCertificateException, SecretParamException,
            RevocationListUnusableException, SocketException, RemoteAccessRegisterLimitException,
            DtcpipServiceNotRunningException, DtcpipServiceLimitException, DebuggerDetectedException,
            UnsupportedRemoteAccessException, RemoteAccessRegisterException;

    /**
     * リソースを解放する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     */
    private final native void native_release(int manager);

    /**
     * リモートアクセスフラグを設定する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param flag
     *            リモートアクセスフラグ
     */
    private final native void native_setRemoteAccessFlag(
            int manager, boolean flag);

    /**
     * リモートサーバ登録情報(iPlug経由Viana接続)を設定する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            UDN
     * @param virtualIP
     *            仮想IP
     */
    private final native void native_setRemoteServerRegiInfoForViana(
            int manager, String udn, String virtualIP);

    /**
     * セッションを開始する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            UDN
     * @param ifname
     *            インターフェース名
     */
    private final native void native_startSession(
            int manager, String udn, String ifname);

    /**
     * 現在のセッションを終了する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            UDN
     */
    private final native void native_stopSession(int manager, String udn);

    /**
     * リモートアクセスの登録を解除する.
     * 
     * @param manager
     *            ネイティブオブジェクト
     * @param udn
     *            UDN
     */
    private final native void native_unregister(int manager, String udn)
            throws NoRegisterInfoException;
}
