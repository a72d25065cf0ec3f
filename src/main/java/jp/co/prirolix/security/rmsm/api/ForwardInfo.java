/*
 * Carries the forwarding address and port information for one media server: a global and a local
 * address, global and local HTTP, SOAP and RAKP ports, and a connection-mode number. It is
 * Parcelable so that IRmsManager.getForwardInfo can return it across Binder. writeToParcel and the
 * Parcel constructor must read and write in the same order: first a presence marker and then the
 * global address, then a presence marker and then the local address, then the seven ints. CREATOR
 * hands each incoming Parcel to that constructor.
 */
package jp.co.prirolix.security.rmsm.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 転送先情報を保持する
 */
public class ForwardInfo implements Parcelable {
    /**
     * Written before each address string. The reader checks only for this value, so any other
     * marker means a string follows.
     */
    private static final int STRING_IS_NULL = 0;

    private static final int STRING_IS_NOT_NULL = 1;

    /**
     * Binder code finds this field by name to rebuild instances. ForwardInfoCreator just calls the
     * protected ForwardInfo(Parcel) constructor, so it depends on that constructor's read order.
     */
    public static final Parcelable.Creator<ForwardInfo> CREATOR = new ForwardInfoCreator();

    /**
     * グローバルアドレス
     */
    private String m_globalIPAddress;

    /**
     * グローバルHTTPポート
     */
    private int m_httpPort;

    /**
     * グローバルSOAPポート
     */
    private int m_soapPort;

    /**
     * グローバルRAKPポート
     */
    private int m_rakePort;

    /**
     * ローカルアドレス
     */
    private String m_localIPAddress;

    /**
     * ローカルHTTPポート
     */
    private int m_localHttpPort;

    /**
     * ローカルSOAPポート
     */
    private int m_localSoapPort;

    /**
     * ローカルRAKPポート
     */
    private int m_localRakePort;

    /**
     * 接続モード
     */
    private int m_socketType;

    /**
     * 各メンバが指定された値を持つ ForwardInfo を構築する
     * 
     * @param globalIPAddress
     *            グローバルIPアドレス
     * @param httpPort
     *            グローバルHTTP使用ポート
     * @param soapPort
     *            グローバルSOAP使用ポート
     * @param rakePort
     *            グローバルRAKP使用ポート
     * @param localIPAddress
     *            ローカルIPアドレス
     * @param localHttpPort
     *            ローカルHTTP使用ポート
     * @param localSoapPort
     *            ローカルSOAP使用ポート
     * @param localRakePort
     *            ローカルRAKP使用ポート
     * @param socketType
     *            接続モード
     */
    public ForwardInfo(String globalIPAddress, int httpPort, int soapPort, int rakePort, String localIPAddress, int localHttpPort, int localSoapPort, int localRakePort, int socketType) {
        // Values are stored exactly as given, with no port-range or null checks. Null addresses
        // are allowed because writeToParcel writes a null marker for them.
        m_globalIPAddress = globalIPAddress;
        m_httpPort = httpPort;
        m_soapPort = soapPort;
        m_rakePort = rakePort;
        m_localIPAddress = localIPAddress;
        m_localHttpPort = localHttpPort;
        m_localSoapPort = localSoapPort;
        m_localRakePort = localRakePort;
        m_socketType = socketType;
    }

    /**
     * グローバルIPアドレスを取得する
     * 
     * @return グローバルIPアドレス
     */
    public String getGlobalIPAddress() {
        return m_globalIPAddress;
    }

    /**
     * HTTPポートを取得する
     * 
     * @return グローバルHTTP使用ポート
     */
    public int getHttpPort() {
        return m_httpPort;
    }

    /**
     * SOAPポートを取得する
     * 
     * @return グローバルSOAP使用ポート
     */
    public int getSoapPort() {
        return m_soapPort;
    }

    /**
     * RAKPポートを取得する
     * 
     * @return グローバルRAKP使用ポート
     */
    public int getRakePort() {
        return m_rakePort;
    }

    /**
     * ローカルIPアドレスを取得する
     * 
     * @return ローカルIPアドレス
     */
    public String getLocalIPAddress() {
        return m_localIPAddress;
    }

    /**
     * ローカルHTTPポートを取得する
     * 
     * @return ローカルHTTP使用ポート
     */
    public int getLocalHttpPort() {
        return m_localHttpPort;
    }

    /**
     * ローカルSOAPポートを取得する
     * 
     * @return ローカルSOAP使用ポート
     */
    public int getLocalSoapPort() {
        return m_localSoapPort;
    }

    /**
     * ローカルRAKPポートを取得する
     * 
     * @return ローカルRAKP使用ポート
     */
    public int getLocalRakePort() {
        return m_localRakePort;
    }

    /**
     * 接続モードを取得する
     * 
     * @return 接続モード
     */
    public int getSocketType() {
        return m_socketType;
    }

    /**
     * @return Parcel の特殊オブジェクトの種類を示す bit mask。常に 0 を返す。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param dest
     *            データ書き込み先の Parcel
     * @param flags
     *            フラグ（未使用）
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel layout does not follow the constructor's argument order. Both strings come
        // first, each led by a marker, so a null address is sent as one int with no string after
        // it.
        if (m_globalIPAddress == null) {
            dest.writeInt(STRING_IS_NULL);
        } else {
            dest.writeInt(STRING_IS_NOT_NULL);
            dest.writeString(m_globalIPAddress);
        }
        if (m_localIPAddress == null) {
            dest.writeInt(STRING_IS_NULL);
        } else {
            dest.writeInt(STRING_IS_NOT_NULL);
            dest.writeString(m_localIPAddress);
        }
        // The ints follow the strings in the order global HTTP, SOAP, RAKP, then local HTTP, SOAP,
        // RAKP, then the socket type. Reordering these lines without also changing the Parcel
        // constructor would mix up the ports.
        dest.writeInt(m_httpPort);
        dest.writeInt(m_soapPort);
        dest.writeInt(m_rakePort);
        dest.writeInt(m_localHttpPort);
        dest.writeInt(m_localSoapPort);
        dest.writeInt(m_localRakePort);
        dest.writeInt(m_socketType);
    }

    /**
     * 入力ストリームからインスタンスとして構築を行うコンストラクタ
     * 
     * @param in
     *            入力ストリーム
     */
    protected ForwardInfo(Parcel in) {
        if (in.readInt() == STRING_IS_NULL) {
            m_globalIPAddress = null;
        } else {
            m_globalIPAddress = in.readString();
        }
        if (in.readInt() == STRING_IS_NULL) {
            m_localIPAddress = null;
        } else {
            m_localIPAddress = in.readString();
        }
        // The reads depend only on position. A parcel written with a different int order is not
        // detected and simply fills the wrong fields.
        m_httpPort = in.readInt();
        m_soapPort = in.readInt();
        m_rakePort = in.readInt();
        m_localHttpPort = in.readInt();
        m_localSoapPort = in.readInt();
        m_localRakePort = in.readInt();
        m_socketType = in.readInt();
    }
}
