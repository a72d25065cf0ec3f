package jp.co.prirolix.net;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpClientParameter {

    /** 不明の転送モードを表す定数です。 */
    public static final int UNKNOWN = 0;
    /** バックグラウンド転送モードを表す定数です。 */
    public static final int BACKGROUND = 1;
    /** インタラクティブ転送モードを表す定数です。 */
    public static final int INTERACTIVE = 2;
    /** ストリーミング転送モードを表す定数です。 */
    public static final int STREAMING = 3;
    private static final int DEFAULT_TIMEOUT = 5;
    private static final int STREAM = 0;
    private static final int UDT_STREAM = 1;

    /** URI */
    private Uri mUri;

    /** 転送モード */
    private int mTransferMode;

    /** NIの名前 */
    private String mNIName;
    
    /** 送信元ポート */
    private int mSrcPort;

    /** タイムアウト */
    private int mTimeoutSec;
    
    /* ヘッダ */
    private Map<String, String> mHeaders;

    private SocketType mSocketType;
    
    /**
     * デフォルトのタイムアウトを保持する
     */
    public HttpClientParameter() {
        mUri = null;
        mTransferMode = UNKNOWN;
        mNIName = null;
        mSrcPort = 0;
        mTimeoutSec = DEFAULT_TIMEOUT;
        mHeaders = new HashMap<String, String>();
        mSocketType = SocketType.SOCKET_TYPE_STREAM;
    }
    
    /**
     * デフォルトのタイムアウトを保持する
     * 
     * @param uri
     *            URI
     */
    public HttpClientParameter(Uri uri) {
        mUri = uri;
        mTransferMode = UNKNOWN;
        mNIName = null;
        mSrcPort = 0;
        mTimeoutSec = DEFAULT_TIMEOUT;
        mHeaders = new HashMap<String, String>();
        mSocketType = SocketType.SOCKET_TYPE_STREAM;
    }
    
    /**
     * デフォルトのタイムアウトを保持する
     * 
     * @param uri
     *            URI
     * @param transferMode
     *            リクエスト時の転送モードを指定します
     * @param niName
     *            送信に使用するNI名を設定します。
     *                 例）wlan0 など
     */
    public HttpClientParameter(Uri uri, int transferMode, String niName) {
        mUri = uri;
        mTransferMode = transferMode;
        mNIName = niName;
        mSrcPort = 0;
        mTimeoutSec = DEFAULT_TIMEOUT;
        mHeaders = new HashMap<String, String>();
        mSocketType = SocketType.SOCKET_TYPE_STREAM;
    }
    
    /**
     * デフォルトのタイムアウトを保持する
     * 
     * @param uri
     *            URI
     * @param transferMode
     *            リクエスト時の転送モードを指定します
     * @param niName
     *            送信に使用するNI名を設定します。
     *                 例）wlan0 など
     * @param srcPort
     *            送信元ポートを指定します。
     */
    public HttpClientParameter(Uri uri, int transferMode, String niName,
            int srcPort) {
        mUri = uri;
        mTransferMode = transferMode;
        mNIName = niName;
        mSrcPort = srcPort;
        mTimeoutSec = DEFAULT_TIMEOUT;
        mHeaders = new HashMap<String, String>();
        mSocketType = SocketType.SOCKET_TYPE_STREAM;
    }

    /**
     * URIをセットします。
     * 
     * @param uri
     *            {@link #mUri}
     */
    public void setUri(Uri uri) {
        mUri = uri;
    }
    
    /**
     * URIを取得します。
     * 
     * @return {@link #mUri}
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * URIをString型にて取得します。
     * 
     * @return URI(String型)
     */
    public String getUriStr() {
        return mUri.toString();
    }

    /**
     * リクエスト時の転送モードを指定します。
     * 
     * @param transferMode
     *            {@link #mTransferMode}
     */
    public void setTransferMode(int transferMode) {
        mTransferMode = transferMode;
    }
    
    /**
     * 転送モードを取得します。
     * 
     * @return {@link #mTransferMode}
     */
    public int getTransferMode() {
        return mTransferMode;
    }

    /**
     * NI名をセットします。
     * 
     * @param niName
     *            {@link #mNIName}
     */
    public void setNIName(String niName) {
        mNIName = niName;
    }
    
    /**
     * NI名を取得します。
     * 
     * @return {@link #mNIName}
     */
    public String getNIName() {
        return mNIName;
    }
    
    /**
     * 送信元ポートをセットします。
     * 
     * @param srcPort
     *            {@link #mSrcPort}
     */
    public void setSrcPort(int srcPort) {
        if ( srcPort < 0 || srcPort > 65535) {
            throw new IllegalArgumentException();
        }
        mSrcPort = srcPort;
    }
    
    /**
     * 送信元ポートを取得します。
     * 
     * @return {@link #mSrcPort}
     */
    public int getSrcPort() {
        return mSrcPort;
    }
    
    /**
     * ヘッダーを追加します。
     * 
     * @param key ヘッダーのキー
     * @param value ヘッダーの値
     */
    public void addHeader(String key, String value) {
        if ( key == null || value == null ) {
            throw new IllegalArgumentException();
        }
        mHeaders.put(key, value);
    }
    
    /**
     * ヘッダーをセットします。
     * 
     * @param headers {@link #mHeaders}
     */
    public void setHeaders(Map<String,String> headers) {
        if ( headers == null ) {
            throw new IllegalArgumentException();
        }
        mHeaders = headers;
    }
    
    /**
     * ヘッダーをクリアします。
     */
    public void clearHeaders() {
        mHeaders.clear();
    }
    
    /**
     * {@link #mHeaders} の値を取得する
     * 
     * @param key 組になる値を取得するキー
     * @return key に対応した値。存在しなければ null を返す。
     */
    public String getHeaderValue(String key) {
        if ( key == null) {
            throw new IllegalArgumentException();
        }
        return mHeaders.get(key);
    }
    
    /**
     * {@link #mHeaders} が持つキーを取得する
     * 
     * @return {@link #mHeaders} の持つ Key の一覧。
     */
    public List<String> getHeaderKeys() {
        List<String> ret = new ArrayList<String>();
        for ( String key : mHeaders.keySet() ) {
            ret.add(key);
        }
        return ret;
    }
    
    /**
     * ヘッダーを取得します。
     * 
     * @return {@link #mHeaders}
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * タイムアウトをセットします。
     * 
     * @param timeOut
     *            {@link #mTimeoutSec}
     */
    public void setTimeOut(int timeOut) {
        mTimeoutSec = timeOut;
    }

    /**
     * タイムアウトを取得します。
     * 
     * @return {@link #mTimeoutSec}
     */
    public int getTimeOut() {
        return mTimeoutSec;
    }
    
    public void setSocketType(SocketType socketType) {
    	mSocketType = socketType;
    }
    
    public SocketType getSocketType() {
    	return mSocketType;
    }
    
    public int getSocketTypeInt() {
        int type;
        switch(mSocketType) {
	        case SOCKET_TYPE_STREAM:
	            type = STREAM;
	            break;
	        case SOCKET_TYPE_UDT_STREAM:
	            type = UDT_STREAM;
	            break;
	        default:
	            type = -1;
	            break;
        }
        return type;
    }
}
