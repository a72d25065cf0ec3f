/*
 * Downloads a chapter list over HTTP and builds a ChapterList from it. Each constructor builds an
 * inner DnHttpClient that holds the request parameters. start() then runs one GET through that
 * client, reads the whole body as UTF-8 text and passes it, with the stored chapter type, to the
 * ChapterList constructor. interrupt() may be called from another thread while start() runs: the
 * inner client guards its live HttpClient with its own monitor, so the abort reaches an open
 * connection and does nothing before or after one. Every failure caught in start() ends with it
 * returning null.
 */
package jp.co.prirolix.dlna.media;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.net.SocketException;

import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.dlna.HttpResponseException;
import jp.co.prirolix.dlna.HttpTimeoutException;
import jp.co.prirolix.net.HttpClient;
import jp.co.prirolix.net.HttpClientParameter;
import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.SocketType;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.util.Log;

/**
 * ChapterInfoを取得するクラス
 *
 */
public class ChapterListDownloader {

	private final static String TAG = "ChapterListDownloader";

	private final static String USER_AGENT = "alpha_Media_Link_SDK";
	private int m_chapterType = 1;
	private DnHttpClient m_client = null;

	/**
	 * コンストラクタ。<br>
	 * 第1引数で受け取ったURIにアクセスして、チャプターリストデータをストリームとして受信する。<br>
	 * 尚、使用するNetworkInterfaceはWifiNicSelectorで取得したもの、ソースポートはエフェメラルポートになる<br>
	 * @param 	uri					チャプターリストデータのURI
	 * @param	chapterType			チャプターリストの種類(ChapterList.CHAPTERLIST_TYPE_*)
	 */
	public ChapterListDownloader(String uri, int chapterType) {
		if(uri == null) {
			throw new IllegalArgumentException();
		}
		// niName stays null when no Wi-Fi interface is found or the lookup throws; DnHttpClient
		// then leaves the interface unset in the request parameters.
		String niName = null;
		try {
			NicSelectorResult result = WifiNicSelector.selectNetworkInterface();
			if(result != null) {
				niName = result.getNetworkInterface().getName();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "uri: " + uri + ", niName: " + niName + ", socketType: " + SocketType.SOCKET_TYPE_STREAM);
		Log.d(TAG, "chapterType: " + chapterType);
		// A source port of 0 gives the ephemeral port mentioned in the Javadoc.
		m_client = new DnHttpClient(Uri.parse(uri), niName, 0, SocketType.SOCKET_TYPE_STREAM);
		m_chapterType = chapterType;
	}

	/**
	 * コンストラクタ。<br>
	 * 第1引数で受け取ったURIにアクセスして、チャプターリストデータをストリームとして受信する。<br>
	 * @param 	uri					チャプターリストデータのURI
	 * @param	chapterType			チャプターリストの種類(ChapterList.CHAPTERLIST_TYPE_*)
	 * @param	niName				使用するNetworkInterfaceのName
	 * @param	srcPort				自端末側ソースポート番号
	 * @param	socketType			ソケットタイプ
	 */
	public ChapterListDownloader(String uri, int chapterType,
			String niName, int srcPort, SocketType socketType) {
		if(uri == null) {
			throw new IllegalArgumentException();
		}
		// Ports outside 0..65535 are rejected; 0 is allowed and is the value the other constructor
		// passes.
		if(srcPort < 0 || srcPort > 0xFFFF) {
			throw new IllegalArgumentException();
		}
		Log.d(TAG, "uri: " + uri + ", niName: " + niName + ", socketType: " + socketType);
		Log.d(TAG, "chapterType: " + chapterType);
		m_client = new DnHttpClient(Uri.parse(uri), niName, srcPort, socketType);
		m_chapterType = chapterType;
	}

	/**
	 * チャプターリストデータを取得して構築したインスタンスを返すメソッド。<br>
	 * チャプターリストデータはGETメソッドを使って取得する。<br>
	 * @return   	ChapterList オブジェクト、取得できなかった場合はnull
	 */
	public ChapterList start() {
		ChapterList chapterList = null;
		try {
			// Only HttpResponseException comes back out of executeGetMethod; other transfer
			// failures end inside it with the body unset, so getResponseBody can return null here.
			m_client.executeGetMethod();
			String responseBody = m_client.getResponseBody();
			// TODO chapterListコンストラクタ要求境界の詳細を決定
			chapterList = new ChapterList(responseBody, m_chapterType);
			Log.d(TAG, "ChapterInfo got");
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "ChapterInfo not exist");
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "ChapterInfo cannot get");
			e.printStackTrace();
		}
		return chapterList;
	}

	/**
	 * ChapterInfo取得を中断するメソッド。
	 */
	public void interrupt() {
		// Delegates to the inner client, which only acts while a request is in flight.
		m_client.interrupt();
	}

	/**
	 * HTTP操作のJNIクラスのラップクラス
	 *
	 */
	static class DnHttpClient {

		/**
		 * 102,400 bytes are requested per read call.
		 */
		private final int READ_BUFFER_SIZE = 100 * 1024;	//100KB
		/**
		 * 3,145,728-byte cap: with full 102,400-byte reads, 30 reads total 3,072,000 and pass,
		 * while the 31st brings the count to 3,174,400 and aborts the download.
		 */
		private final int LIMIT_SIZE = 3 * 1024 * 1024;		//3MB
		private HttpClientParameter m_param = null;
		private String m_body = null;
		private HttpClient	m_client = null;

		/**
		 * コンストラクタ
		 *
		 * @param uri 	データのURI
		 * @param niName 使用するNetworkInterfaceのName
		 * @param srcPort 自端末側ソースポート番号
		 * @param socketType ソケットタイプ
		 */
		public DnHttpClient(Uri uri, String niName, int srcPort, SocketType socketType) {
			if(uri == null) {
				throw new IllegalArgumentException();
			}

			HttpClientParameter param = new HttpClientParameter(uri);
			param.addHeader("User-Agent", "alpha_Media_Link_SDK");
			// Asks the server to close the connection after the response, so each HttpClient
			// serves exactly one request.
			param.addHeader("Connection", "close");
			if(niName != null) {
				param.setNIName(niName);
			}
			param.setTimeOut( 5 );
			param.setSrcPort(srcPort);
			param.setSocketType(socketType);
			m_param = param;
		}

		/**
		 * メモリ使用量を考慮しHttpClientで読み込みを行うメソッド
		 * @throws HttpResponseException
		 */
		public void executeGetMethod () throws HttpResponseException {
			HttpClient httpClient = new HttpClient(m_param);
			// The field is set under the monitor so that interrupt() on another thread sees the
			// client and can abort a blocking read.
			synchronized (this) {
				m_client = httpClient;
			}
			int receivedLength = 0;
			byte[] buffer = new byte[READ_BUFFER_SIZE];
			try {
				m_client.open();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while(true) {
					// A negative return marks end of stream; a zero-length read just loops again.
					int read = m_client.read(buffer, buffer.length);
					if(read >= 0) {
						receivedLength += read;
						// 受信上限を超えた場合は本文を保持せずに終了する
						if(receivedLength > LIMIT_SIZE) {
							// This plain Exception lands in the last catch, so the partial body is
							// dropped and m_body is not set.
							throw new Exception();
						}
						out.write(buffer, 0, read);
					} else {
						byte[] responseBody = out.toByteArray();
						// The body is decoded only after the whole stream has arrived, so a
						// multi-byte UTF-8 character split across reads decodes correctly.
						m_body = new String(responseBody, "UTF-8");
						Log.d(TAG, "ChapterInfo " + m_body);
						break;
					}
				}
			} catch (HttpResponseException e) {
				// Only HTTP status errors reach the caller; timeout, protocol, socket and other
				// errors end quietly with m_body unset.
				Log.d(TAG, "HttpResponse: " + e.getErrorCode());
				throw e;
			} catch (HttpTimeoutException e) {
			} catch (HttpProtocolException e) {
			} catch (SocketException e) {
			} catch (Exception e) {
			} finally {
				// close and release run on every exit path, and clearing the field makes a later
				// interrupt() do nothing.
				synchronized (this) {
					m_client.close();
					m_client.release();
					m_client = null;
				}
			}
		}

		/**
		 * 受信中断を行うメソッド
		 */
		public void interrupt() {
			synchronized (this) {
				if(m_client != null) {
					m_client.interrupt();
				}
			}
		}

		/**
		 * Responsebodyを取得するメソッド
		 * @return レスポンスのBODY文字列
		 */
		public String getResponseBody() {
			// Null until a GET has read the stream to its end.
			return m_body;
		}
	}

}
