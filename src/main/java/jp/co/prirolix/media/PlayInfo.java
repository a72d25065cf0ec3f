/*
 * Holds the settings a player needs for one content: the URI, connect, send and receive timeouts
 * in milliseconds, and encrypted and cleartext sizes. It also holds the total duration, the moov
 * box offset, HTTP request headers and extra name/value information. All values come in through
 * the single constructor and are only read afterwards.
 */
package jp.co.prirolix.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.prirolix.dlna.Duration;

/**
 * <p>再生に必要な情報</p>
 * 
 */
public class PlayInfo {

	/**
	 * URI
	 */
	private String uri;
	
	/**
	 * タイムアウト(msec)
	 */
	private int connectTimeoutMsec;
	
	/**
	 * 送信タイムアウト（msec)
	 */
	private int sendTimeoutMsec;
	
	/**
	 * 受信タイムアウト（msec)
	 */
	private int recvTimeoutMsec;

	/**
	 * 受信タイムアウト（msec)、まだ未開放moovタグに適応
	 */
	private int mp4MoovRecvTimeoutMsec;

	/**
	 * 暗号化コンテンツサイズ
	 */
	private long contentSize; 
	
	/**
	 * 平文サイズ
	 */
	private long cleartextSize;
	/**
	 * 総時間長
	 */
	private Duration duration;
	
	/**
	 * moovボックスのオフセット
	 */
	private long moovBoxOffset;
	/**
	 * May be null; getHeaderKeys allows for that, getHeaderValue does not.
	 */
	private Map<String, String> headers;		// HTTPリクエストのヘッダ

	/**
	 * 拡張情報を格納.
	 *
	 */
	private Map<String, String> exInfo; 

	/**
	 * Stores every argument as given, without checks or copies, so the two maps stay shared with
	 * the caller.
	 */
	public PlayInfo(String uri,
					int connectTimeoutMsec,
					int sendTimeoutMsec,
					int recvTimeoutMsec,
					int mp4MoovRecvTimeoutMsec,
					long contentSize, 
					long cleartextSize, 
					Duration duration,
					long moovBoxOffset,
					Map<String, String> headers,
					Map<String, String> exInfo) {
		
		this.uri = uri;
		this.connectTimeoutMsec = connectTimeoutMsec;
		this.sendTimeoutMsec = sendTimeoutMsec;
		this.recvTimeoutMsec = recvTimeoutMsec;
		this.mp4MoovRecvTimeoutMsec = mp4MoovRecvTimeoutMsec;
		this.contentSize = contentSize;
		this.cleartextSize = cleartextSize;
		this.duration = duration;
		this.moovBoxOffset = moovBoxOffset;
		this.headers = headers;
		this.exInfo = exInfo;
	}	
	
	/** 
	 * @return connectUri URI
	 */
	public String getUri() {
		return uri;
	}
	
	/**
	 * @return connectTimeoutMsec
	 */
	public int getConnectionTimeoutMsec() {
		return connectTimeoutMsec;
	}
	
	/**
	 * @return sendTimeoutMsec
	 */
	public int getSendTimeoutMsec() {
		return sendTimeoutMsec;
	}
	
	/**
	 * @return recvTimeoutMsec
	 */
	public int getRecvTimeoutMsec() {
		return recvTimeoutMsec;
	}
	
	/**
	 * @return mp4MoovRecvTimeoutMsec
	 */
	public int getMp4MoovRecvTimeoutMsec() {
		return mp4MoovRecvTimeoutMsec;
	}

	/**
	 * @return moovBoxOffset
	 */
	public long getMoovBoxOffset() {
		return moovBoxOffset;
	}
	
	/**
	 * @return contentSize コンテンツサイズ
	 */
	public long getContentSize() {
		return contentSize;
	}

	/**
	 * @return cleartextSize 平文情報サイズ
	 */
	public long getCleartextSize() {
		return cleartextSize;
	}
	
	/**
	 * コンテンツの再生時間(msec)を返す.
	 * @return 再生時間(msec)
	 */
	public long getDurationMsec() {
		// Converts through Duration, so a PlayInfo built with a null duration throws
		// NullPointerException here.
		return duration.getTimeMillis();
	}
	/**
	 * @return HTTPリクエストヘッダの名前リスト
	 */
	public List<String> getHeaderKeys() {
		// Returns null when no header map was given and an empty list when the map is empty; the
		// list is new, so changing it leaves the headers untouched.
		List<String> headerKeys = null;
		if(this.headers != null) {
			headerKeys = new ArrayList<String>();
			for(String key : this.headers.keySet()) {
				headerKeys.add(key);
			}
		}
		
		return headerKeys;
	}
	
	/**
	 * HTTPリクエストヘッダの値を返却する
	 * @param key
	 * 	ヘッダの名前
	 * @return HTTPリクエストヘッダの値
	 * 
	 */
	public String getHeaderValue(String key) {
		String headerValue = null;
		// Unlike getHeaderKeys this dereferences the map directly, so it throws
		// NullPointerException when headers is null; a missing key returns null.
		headerValue = headers.get(key);
		
		return headerValue;
	}
	/**
	 * HTTPリクエストヘッダ(名前-値)を返却する
	 * @return HTTPリクエストヘッダ
	 */
	public Map<String, String> getHeaders() {
		// Returns the stored map itself, so changes made through it are seen by every later call.
		return headers;
	}
	
	/**
	 * @return 拡張情報(名前)リスト
	 */
	public List<String> getExInfoKeys() {
		// Same null and empty rules as getHeaderKeys, applied to exInfo.
		List<String> exInfoKeys = null;
		if(this.exInfo != null) {
			exInfoKeys = new ArrayList<String>();
			for(String key : this.exInfo.keySet()) {
				exInfoKeys.add(key);
			}
		}
		
		return exInfoKeys;
	}
	
	/**
	 * 拡張情報(値)を返却する
	 * @param key
	 * @return 拡張情報(値)
	 */
	public String getExInfoValue(String key) {
		// Throws NullPointerException when exInfo is null, like getHeaderValue; a missing key
		// returns null.
		return exInfo.get(key);
	}
	
	/**
	 * 拡張情報を返却する
	 * @return exInfo
	 */
	public Map<String, String> getExInfo() {
		return exInfo;
	}

}
