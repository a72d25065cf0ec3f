package jp.co.prirolix.dlna.dmp;

import android.util.Log;

import java.io.IOException;

import org.w3c.dom.DOMException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.Res;

/**
 * プロキシ情報クラスです。<br>
 * プロキシにURLや再生に必要な情報を渡します。
 */
class TransferProxyInfo {

	/**
	 * ロガー
	 */
	private static final String TAG = DtcpIpMediaPlayer.class.getSimpleName();

//// フィールド変数
	// タイムアウト設定
	private PlaybackTimeout mPlaybackTimeout;
	// URL
	private String mUri = null;
	// HTTPリクエストヘッダ
	private Map<String, String> mHeaders = null;
	// プロキシを有効化フラグ
	private boolean mIsEnabledProxy = false;
	// コンテンツ長
	private long mContentSize;
	// 平文サイズ
	private long mCleartextSize;
	// 再生時間
	private Duration mDuration = null;
	// MP4 Moovボックスオフセット
	private long mMoovBoxOffset = 0;
	// 拡張情報
	private Map<String, String> mExInfo = null;

	/**
	 * コンストラクタ
	 */
	public TransferProxyInfo() {
		this.mUri = null;
		this.mHeaders = new HashMap<String, String>();;
		this.mIsEnabledProxy = false;
		// -1 marks the content size and cleartext size as unknown. getDurationMsec likewise
		// returns -1 while no duration is set.
		this.mContentSize = -1;
		this.mCleartextSize = -1;
		this.mDuration = null;
		this.mMoovBoxOffset = 0;
		this.mExInfo = new HashMap<String, String>();
	}
	/**
	 * コンストラクタ
	 * @param mUri URL
	 */
	public TransferProxyInfo(final String mUri) {
		this.mUri = mUri;
		this.mHeaders = new HashMap<String, String>();;
		this.mIsEnabledProxy = false;
		this.mContentSize = -1;
		this.mCleartextSize = -1;
		this.mDuration = null;
		this.mMoovBoxOffset = 0;
		this.mExInfo = new HashMap<String, String>();
	}
	/**
	 * コンストラクタ
	 * @param mUri URL
	 * @param res Resタグ情報
	 */
	public TransferProxyInfo(final String mUri, Res res) {
		this.mUri = mUri;
		this.mHeaders = new HashMap<String, String>();;
		this.mIsEnabledProxy = false;

		// With a null res, the sizes stay -1 (unknown), and the duration stays null and the
		// Moov offset 0.
		this.mContentSize = -1;
		this.mCleartextSize = -1;
		if(null != res) {
			this.mContentSize = res.getSize();
			this.mCleartextSize = res.getCleartextSize();
			this.mDuration = res.getDuration();
			try {
				// The value is parsed as a decimal long. "1024" is stored as 1024, while "0" or
				// "-5" is stored as 0. A failed read or an unparsable value is only logged. The
				// offset then stays 0, but the sizes and duration already read are kept.
				String moovStr = res.getValue("av:mp4MoovStartOffset");
				if (null != moovStr) {
					Log.d(TAG, "MoovStartOffset: " + moovStr);
					long moovOffset = Long.parseLong(moovStr);
					if( 0 < moovOffset ) {
						this.mMoovBoxOffset = moovOffset;
					} else {
						this.mMoovBoxOffset = 0;
					}
				}
			} catch ( DOMException e ) {
				Log.d(TAG, "res.getValue() is failed.", e);
			} catch ( NumberFormatException e ) {
				Log.d(TAG, "av:mp4MoovStartOffset is invalid.", e);
			}
			Log.d(TAG, "res:" + res.toString());
		}
		this.mExInfo = new HashMap<String, String>();
	}
	/**
	 * URLを設定します。
	 * @param uri URL
	 */
	public void setUri(final String uri) {
		this.mUri = uri;
	}
	/**
	 * URLを取得します。
	 * @return uri URL
	 */
	public String getUri() {
		return mUri;
	}
	/**
	 * HTTPリクエストヘッダを追加します。
	 * 引数のキーが既にある場合は置き換えられます。
	 * @param key キー
	 * @param value 値
	 */
	public void addHeader(final String key, final String value) {
		if( null == key || null == value ) {
			throw new IllegalArgumentException();
		}

		this.mHeaders.put(key, value);
	}
	/**
	 * HTTPリクエストヘッダを設定します。
	 * このメソッドはaddHeader()で追加された値を破棄します。
	 * @param headers ヘッダー
	 */
	public void setHeaders(final Map<String, String> headers) {
		if( null == headers ) {
			throw new IllegalArgumentException();
		}

		// The caller's map itself is kept, not a copy. Later addHeader or clearHeaders calls
		// change that map, and the caller's own changes show up here.
		this.mHeaders = headers;
	}
	/**
	 * ヘッダ一覧を削除します。
	 */
	public void clearHeaders() {
		this.mHeaders.clear();
	}
	/**
	 * 特定のヘッダを取得します。
	 * 指定したHTTPリクエストヘッダがない場合はnullを取得します。
	 * @param key キー
	 * @return 値
	 */
	public String getHeaderValue(final String key) {
		if( null == key ) {
			throw new IllegalArgumentException();
		}

		return this.mHeaders.get(key);
	}
	/**
	 * 追加したHTTPリクエストヘッダのキーを取得します。
	 * @return キー一覧
	 */
	public List<String> getHeaderKeys() {
		// The list is a new snapshot each call. With the default HashMap, its order is hash order,
		// not insertion order.
		List<String> list = new ArrayList<String>();
		Set<String > set = mHeaders.keySet();
		for (String key : set) {
			list.add(key);
		}
		return list;
	}
	/**
	 * 設定されているヘッダー一覧を返却します。
	 * @return ヘッダー
	 */
	public Map<String, String> getHeaders()
	{
		// This is the live map, so changes through it bypass the null checks of addHeader.
		return mHeaders;
	}
	/**
	 * プロキシ有効処理
	 * @param isEnabledProxy 有効フラグ
	 */
	public void setEnabledProxy(boolean isEnabledProxy) {
		this.mIsEnabledProxy = isEnabledProxy;
	}
	/**
	 * プロキシ有効フラグを取得します。
	 * @return true：有効、false：無効
	 */
	public boolean isEnabledProxy() {
		return this.mIsEnabledProxy;
	}
	/**
	 * 再生時間を設定します。
	 * @param durationMsec 再生時間
	 */
	public void setDurationMsec(long durationMsec) {
		mDuration = new Duration( durationMsec );
	}
	/**
	 * 再生時間を取得します。
	 * @return 再生時間
	 */
	public long getDurationMsec() {
		return mDuration == null ? -1 : mDuration.getTimeMillis();
	}
	/**
	 * コンテンツ長を設定します。
	 * @param contentSize コンテンツ長 (byte)
	 */
	public void setContentSize(long contentSize) {
		this.mContentSize = contentSize;
	}
	/**
	 * コンテンツ長を取得します。
	 * @return コンテンツ長 (byte)
	 */
	public long getContentSize() {
		return mContentSize;
	}
	/**
	 * 平文サイズを設定します。
	 * @param cleartextSize 平文サイズ (byte)
	 */
	public void setCleartextSize(long cleartextSize) {
		this.mCleartextSize = cleartextSize;
	}
	/**
	 * 平文サイズを取得します。
	 * @return 平文サイズ (byte)
	 */
	public long getCleartextSize() {
		return mCleartextSize;
	}
	/**
	 * MP4 Moovボックス開始位置を設定します。
	 * @param moovBoxOffset MP4 Moovボックス開始位置
	 */
	public void setMoovBoxOffset(long moovBoxOffset) {
		this.mMoovBoxOffset = moovBoxOffset;
	}
	/**
	 * MP4 Moovボックス開始位置を取得します。
	 * @return MP4 Moovボックス開始位置
	 */
	public long getMoovBoxOffset() {
		return mMoovBoxOffset;
	}
	/**
	 * タイムアウト情報を設定します。
	 * @param playbackTimeout タイムアウト情報
	 */
	public void setTimeout(PlaybackTimeout playbackTimeout) {
		// No constructor sets the timeout, so every timeout getter below needs this to have been
		// called first, since they dereference it.
		this.mPlaybackTimeout = playbackTimeout;
	}

	/**
	 * プロキシ接続のタイムアウト時間を返却します。<br>
	 * @return プロキシ接続のタイムアウト時間
	 */
	public int getConnectTimeout() {
		return this.mPlaybackTimeout.getTimeout(PlaybackTimeout.TimeoutType.CONNECT_TIMEOUT);
	}

	/**
	 * プロキシメッセージ送信のタイムアウト時間を返却します。<br>
	 * @return プロキシメッセージ送信のタイムアウト時間
	 */
	public int getSendTimeout() {
		return this.mPlaybackTimeout.getTimeout(PlaybackTimeout.TimeoutType.SEND_TIMEOUT);
	}

	/**
	 * プロキシメッセージ受信のタイムアウト時間を返却します。<br>
	 * @return プロキシメッセージ受信のタイムアウト時間
	 */
	public int getRecvTimeout() {
		return this.mPlaybackTimeout.getTimeout(PlaybackTimeout.TimeoutType.RECV_TIMEOUT);
	}

	/**
	 * プロキシMoovBOXのタイムアウト時間を返却します。<br>
	 * @return プロキシMoovBOXのタイムアウト時間
	 */
	public int getMp4MoovRecvTimeout() {
		return this.mPlaybackTimeout.getTimeout(PlaybackTimeout.TimeoutType.MP4_MOOV_RECV_TIMEOUT);
	}

	/**
	 * 拡張情報を追加します。
	 * 引数のキーが既にある場合は置き換えられます。
	 * @param key キー
	 * @param value 値
	 */
	public void addExInfo(final String key, final String value) {
		if( null == key || null == value ) {
			throw new IllegalArgumentException();
		}

		this.mExInfo.put(key, value);
	}
	/**
	 * 拡張情報を設定します。
	 * このメソッドはaddExInfo()で追加された値を破棄します。
	 * @param exInfo 拡張情報
	 */
	public void setExInfo(final Map<String, String> exInfo) {
		if( null == exInfo ) {
			throw new IllegalArgumentException();
		}

		// As with setHeaders, the caller's map is kept, so changes on either side are shared.
		this.mExInfo = exInfo;
	}
	/**
	 * 拡張情報をクリアします。
	 */
	public void clearExInfo() {
		this.mExInfo.clear();
	}
	/**
	 * 特定の拡張情報を取得します。
	 * 指定したキーがない場合はnullを取得します。
	 * @param key キー
	 * @return 値
	 */
	public String getExInfoValue(String key) {
		if( null == key ) {
			throw new IllegalArgumentException();
		}

		return this.mExInfo.get(key);
	}
	/**
	 * 追加した拡張情報のキーを取得します。
	 * @return キー一覧
	 */
	public List<String> getExInfoKeys() {
		List<String> list = new ArrayList<String>();
		Set<String > set = mExInfo.keySet();
		for (String key : set) {
			list.add(key);
		}
		return list;
	}
	/**
	 * 設定されている拡張情報一覧を返却します。
	 * @return 拡張情報
	 */
	public Map<String, String> getExInfo()
	{
		// This is the live map, so changes through it bypass the null checks of addExInfo.
		return mExInfo;
	}
}
