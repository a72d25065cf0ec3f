package jp.co.prirolix.dlna.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prirolix.net.SocketType;

/**
 * ConfirmContentに渡すパラメータのコンテナクラス。
 *
 */
public class ConfirmatoryParameter {
	/** 通常のファイルモード */
	public static final int BACKGROUND = 1;
	/** インタラクティブモード。 */
	public static final int INTERACTIVE = 2;
	/** ストリーミングモード。 */
	public static final int STREAMING = 3;
	/** 不明モード */
	public static final int UNKNOWN = 0;

	/** SOCKET_TYPE_STREAMに対応する値 */
	private static final int STREAM = 0;
	/** SOCKET_TYPE_UDT_STREAMに対応する値 */
	private static final int UDT_STREAM = 1;

	/** デフォルトのタイムアウト秒数 */
	private static final int DEFAULT_TIMEOUT = 5;

	private String mUri;
	/**
	 * Not range-checked anywhere; any int is stored and passed on.
	 */
	private int mTransferMode;
	private String mNIName;
	private int mSrcPort;
	private Map<String, String> mHeaders;
	private int mTimeoutSec;
	private SocketType mSocketType;

	/**
	 * 空のコンストラクタ。
	 */
	public ConfirmatoryParameter() {
		mUri = null;
		mTransferMode = UNKNOWN;
		mNIName = null;
		mSrcPort = 0;
		// Every constructor starts with a 5-second timeout, no headers and the stream socket type.
		mTimeoutSec = DEFAULT_TIMEOUT;
		mHeaders = new HashMap<String, String>();
		mSocketType = SocketType.SOCKET_TYPE_STREAM;
	}

	/**
	 * パラメータ指定のコンストラクタ。ヘッダー情報の設定をするには、addHeaderメソッドを使用すること。
	 * @param uri 確定情報を取得するメディアのURI。
	 */
	public ConfirmatoryParameter(String uri) {
		mUri = uri;
		mTransferMode = UNKNOWN;
		mNIName = null;
		mSrcPort = 0;
		mTimeoutSec = DEFAULT_TIMEOUT;
		mHeaders = new HashMap<String, String>();
		mSocketType = SocketType.SOCKET_TYPE_STREAM;
	}

	/**
	 * パラメータ指定のコンストラクタ。ヘッダー情報の設定をするには、addHeaderメソッドを使用すること。
	 * @param uri 確定情報を取得するメディアのURI。
	 * @param transferMode ターゲットへのtransferMode。BACKGROUND、INTERACTIVE、STREAMINGのいずれか。UNKNOWNを指定可能。
	 * @param nIName 取得時のNI名。指定不要の場合はnull。
	 */
	public ConfirmatoryParameter(String uri, int transferMode, String nIName) {
		mUri = uri;
		mTransferMode = transferMode;
		mNIName = nIName;
		mSrcPort = 0;
		mTimeoutSec = DEFAULT_TIMEOUT;
		mHeaders = new HashMap<String, String>();
		mSocketType = SocketType.SOCKET_TYPE_STREAM;
	}

	/**
	 * パラメータ指定のコンストラクタ。ヘッダー情報の設定をするには、addHeaderメソッドを使用すること。
	 * @param uri 確定情報を取得するメディアのURI。
	 * @param transferMode ターゲットへのtransferMode。BACKGROUND、INTERACTIVE、STREAMINGのいずれか。UNKNOWNを指定可能。
	 * @param nIName 取得時のNI名。指定不要の場合はnull。
	 * @param srcPort バインドするポート。
	 */
	public ConfirmatoryParameter(String uri, int transferMode, String nIName, int srcPort) {
		mUri = uri;
		mTransferMode = transferMode;
		mNIName = nIName;
		// Unlike setSrcPort, the constructors store srcPort without the 0–65535 check.
		mSrcPort = srcPort;
		mTimeoutSec = DEFAULT_TIMEOUT;
		mHeaders = new HashMap<String, String>();
		mSocketType = SocketType.SOCKET_TYPE_STREAM;
	}

	/**
	 * 確定情報を取得するメディアのURIを設定する。
	 * @param uri URI。
	 */
	public void setUri(String uri){
		mUri = uri;
	}

	/**
	 * 確定情報を取得するメディアのURIを取得する。
	 * @return URI。nullの場合がある
	 */
	public String getUri(){
		return mUri;
	}

	/**
	 * ターゲットへのtransferModeを設定する。
	 * @param transferMode BACKGROUND、INTERACTIVE、STREAMINGのいずれか。UNKNOWNを指定可能。
	 */
	public void setTransferMode(int transferMode){
		mTransferMode = transferMode;
	}

	/**
	 * ターゲットへのtransferModeを取得する。
	 * @return BACKGROUND、INTERACTIVE、STREAMING、UNKNOWNのいずれか。
	 */
	public int getTransferMode(){
		return mTransferMode;
	}

	/**
	 * 取得時のNI名を設定する。
	 * @param nIName 指定不要の場合はnull。
	 */
	public void setNIName(String nIName){
		mNIName = nIName;
	}

	/**
	 * 取得時のNI名を取得する。
	 * @return NI名。nullの場合がある。
	 */
	public String getNIName(){
		return mNIName;
	}

	/**
	 * バインドするポートを設定する。
	 * 0～65535の範囲外の場合はIllegalArgumentException。
	 * @param srcPort バインドするポート
	 */
	public void setSrcPort(int srcPort){
		if(srcPort < 0 || srcPort > 65535) {
			throw new IllegalArgumentException();
		}
		mSrcPort = srcPort;
	}

	/**
	 * バインドするポートを取得する。
	 * @return バインドするポート
	 */
	public int getSrcPort(){
		return mSrcPort;
	}

	/**
	 * HTTP GET要求にセットするヘッダー行を設定する。nullは許容されない。
	 * @param key ヘッダーのキー。
	 * @param value ヘッダーの値。
	 */
	public void addHeader(String key, String value){
		if(null == key || null == value) {
			throw new IllegalArgumentException();
		}

		// An existing value for the same key is replaced. Keys compare as exact strings, so
		// differently cased names stay separate headers.
		mHeaders.put(key, value);
	}

	/**
	 * HTTP GET要求にセットするヘッダー行の固まりをリセットし、新たに設定する。nullは許容されない。
	 * @param headers ヘッダーMap。
	 */
	public void setHeaders(Map<String, String> headers){
		if(null == headers)	{
			throw new IllegalArgumentException();
		}

		// The caller's map itself is kept, not a copy, so later changes on either side show in
		// both. Its entries are not null-checked.
		mHeaders = headers;
	}

	/**
	 * HTTP GET要求にセットするヘッダー行をすべて破棄する。
	 */
	public void clearHeaders(){
		// After setHeaders, this also empties the map the caller passed in.
		mHeaders.clear();
	}

	/**
	 * 指定のキーに該当するHTTP GET要求のヘッダーの値を取得する。nullは許容されない。
	 * @param key キー
	 * @return 指定のキーに該当するHTTP GET要求のヘッダーの値。
	 */
	public String getHeaderValue(String key) {
		if(null == key) {
			throw new IllegalArgumentException();
		}

		// Returns null when the key is absent.
		return mHeaders.get(key);
	}

	/**
	 * HTTPヘッダーのキーの一覧を取得する。
	 * @return HTTPヘッダーのキーのList。
	 */
	public List<String> getHeaderKeys(){
		// A new list is built on each call, so changing it does not touch the headers. Its order
		// is the map's iteration order, not insertion order.
		ArrayList<String> list = new ArrayList<String>();

		for(String key : mHeaders.keySet()) {
			list.add(key);
		}

		return list;
	}

	/**
	 * HTTP GET要求のヘッダー一覧をまとめて受け取ります。
	 * @return HTTP GET要求のヘッダー一覧。
	 */
	public Map<String, String> getHeaders() {
		// The live map is returned, so entries added through it skip addHeader's null checks.
		return mHeaders;
	}

	/**
	 * タイムアウト時間を設定します。単位は秒。
	 * @param timeoutSec タイムアウト秒数
	 */
	public void setTimeOut(int timeoutSec) {
		// Not validated: zero or negative values are stored as given.
		mTimeoutSec = timeoutSec;
	}

	/**
	 * タイムアウト時間を取得します。単位は秒。
	 * @return タイムアウト秒数
	 */
	public int getTimeOut(){
		return mTimeoutSec;
	}

	/**
	 * ソケット種別を設定します。
	 * @param socketType TCPorUDT指定
	 */
	public void setSocketType(SocketType socketType) {
		// A null socket type makes getSocketTypeInt throw NullPointerException in its switch.
		mSocketType = socketType;
	}

	/**
	 * ソケット種別を取得します。
	 * @return TCPorUDT指定
	 */
	public SocketType getSocketType(){
		return mSocketType;
	}

	/**
	 * SocketTypeを0(Stream)or1(UdtStream)の形式で取得します。
	 * @return SocketType
	 */
	public int getSocketTypeInt() {
		// Returns 0 for stream and 1 for UDT stream; any other SocketType constant gives -1.
		switch(mSocketType){
		case SOCKET_TYPE_UDT_STREAM:
			return UDT_STREAM;
		case SOCKET_TYPE_STREAM:
			return STREAM;
		default:
			return -1;

		}
	}
}
