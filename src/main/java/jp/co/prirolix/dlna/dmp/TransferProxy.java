/*
 * Wraps a native proxy server reached through JNI. Most public methods log and forward to a
 * matching native method. The static initializer loads the library and runs native_init. The
 * constructor binds an EventHandler to a Looper and then runs native_setup. Native events enter
 * through postEventFromNative, which queues them as a Message. EventHandler handles that message
 * on the Looper's thread and routes it by event kind to a notify method, which calls the listener
 * while holding listenerMutex. initWithContentURL hands this object to native code as the event
 * target only after native initialization has returned.
 */
package jp.co.prirolix.dlna.dmp;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.prirolix.util.Log;

/**
 * 動的プロキシサーバーを管理するクラスです。
 */
class TransferProxy {

//// 定数
	// エラーなし
	static final int NO_ERROR = 0;

//// 内部定数
	// 生成キーを格納するヘッダー名
	private static final String HEADER_GEN = "alpha.co.jp.generateKey";
	// イベント：情報取得
	private static final int MEDIA_EVENT_INFO = 0;
	// イベント：完了
	private static final int MEDIA_EVENT_COMPLETION = 1;
	// イベント：エラー
	private static final int MEDIA_EVENT_ERROR = 2;

//// ロガー
	private static final String TAG = "TransferProxy_Java";

	// ネイティブライブラリをロードし、初期化する。
	static {
		// Loading must come before native_init, because a native method can only be bound once its
		// library is loaded. Both steps run once per class load, before any instance exists.
		DmpAvLoader.loadLibrary();
		native_init();
	}

	/**
	 * JNIで利用する構造体
	 */
	private volatile int m_native_transferProxy = 0;
	/**
	 * These fields are not assigned again in this class after starting at 0. Declaring them
	 * volatile makes a write from one thread visible to later reads on other threads.
	 */
	private volatile int m_native_proxyListener = 0;

	/**
	 * 排他用のオブジェクト
	 */
	private final Object listenerMutex = new Object();

	/**
	 * コンストラクタ
	 */
	public TransferProxy() {
		// Looperが使用可能かを確認する。
		Looper looper = Looper.myLooper();
		// The handler uses the calling thread's Looper if it has one, and otherwise the main
		// Looper, so listener callbacks run on that thread. The mEventHandler field initializer
		// runs before this constructor body even though it is declared later, so the value
		// assigned here is kept.
		if (null != looper) {
			this.mEventHandler = new EventHandler(this, looper);
		} else {
			// Looperを取得する。
			looper = Looper.getMainLooper();
			if (null == looper)
			{
				// With no handler, postEventFromNative returns early, so no event ever reaches the
				// listener.
				this.mEventHandler = null;
			} else {
				this.mEventHandler = new EventHandler(this, looper);
			}
		}
		// native_setup runs last, after mEventHandler is in place.
		native_setup();
	}

	/**
	 * ネイティブからのイベントを処理するイベントハンドラ
	 */
	private EventHandler mEventHandler = null;

	/**
	 * イベントを通知するリスナー
	 */
	TransferProxyEventListener mListener = null;

	/**
	 * JNIコールバック関数：プロキシからのイベントを受け取る。
	 */
	private static void postEventFromNative(Object ref, int winEvent,
			int mediaEvent,
			int ext1, int ext2) {
		// イベントを送信する。
		Log.v(TAG, "postEventFromNative");
		// A null ref casts without error and is caught by the check below. A ref of any other type
		// throws ClassCastException here.
		final TransferProxy mTransferProxy = (TransferProxy) ref;
		if ((mTransferProxy == null) ||
				(mTransferProxy.mEventHandler == null)) {
			return;
		}
		// 引数をリストに格納する。
		ArrayList<Integer> parameters = new ArrayList<Integer>();
		// The three values are boxed in a fixed order, and handleMessage reads them back at
		// indices 0, 1 and 2. winEvent becomes message.what: 0 is info, 1 is completion and 2 is
		// error. The handler ignores any other value.
		parameters.add(mediaEvent);
		parameters.add(ext1);
		parameters.add(ext2);
		// イベントメッセージを生成する。
		Message message = mTransferProxy.mEventHandler.obtainMessage(winEvent, parameters);
		// イベントメッセージを送信する。
		mTransferProxy.mEventHandler.sendMessage(message);
	}

	/**
	 * TransferProxyリソースを解放します。
	 */
	public void release() {
		Log.d(TAG, "release() start.");

		/**
		 * 排他区間
		 */
		synchronized (listenerMutex) {
			// Taking the lock lets a notify call already inside its synchronized block finish
			// first. Messages still queued afterwards find a null listener and are dropped.
			mListener = null;
		}
		// ネイティブ側の処理を実行する。
		native_release();

		Log.d(TAG, "release() end.");
	}

	/**
	 * TransferProxyイベントリスナーを設定する。<br>
	 * @param listener TransferProxyイベントリスナー。無効にする場合はnullを指定する。
	 */
	public void setTransferProxyEventListener(TransferProxyEventListener listener) {
		Log.d(TAG, "setTransferProxyEventListener() start.");

		/**
		 * 排他区間
		 */
		synchronized (listenerMutex) {
			// The notify methods call the listener while holding this same lock. Another thread
			// that sets a listener therefore waits until a running callback returns. A call from
			// inside the callback succeeds, because the lock is reentrant.
			mListener = listener;
		}

		Log.d(TAG, "setTransferProxyEventListener() end.");
	}

	/**
	 * イベントハンドラから呼び出され、リスナーに情報を通知する。
	 * @param what 情報区分
	 * @param extra 拡張情報
	 * @param extra2 拡張情報2
	 */
	final void notifyOnInfo(int what, int extra, int extra2) {
		/**
		 * 排他区間
		 */
		synchronized (listenerMutex) {
			// リスナーが設定されている場合のみイベント通知する。
			if (null != this.mListener) {
				// The lock stays held for the whole callback, so a slow listener delays
				// setTransferProxyEventListener and release on other threads.
				this.mListener.onInfo(what, extra, extra2);
			}
		}
	}

	/**
	 * イベントハンドラから呼び出され、リスナーにエラーを通知する。
	 * @param what 情報区分
	 * @param extra 拡張情報
	 */
	final void notifyOnError(int what, int extra) {
		/**
		 * 排他区間
		 */
		synchronized (listenerMutex) {
			// リスナーが設定されている場合のみイベント通知する。
			if (null != this.mListener) {
				// For errors, ext2 is dropped; only the event and ext1 reach the listener.
				this.mListener.onError(what, extra);
			}
		}
	}

	/**
	 * イベントハンドラから呼び出され、リスナーに完了を通知する。
	 * @param what 情報区分
	 */
	final void notifyOnCompletion(int what) {
		/**
		 * 排他区間
		 */
		synchronized (listenerMutex) {
			// リスナーが設定されている場合のみイベント通知する。
			if (null != this.mListener) {
				// Completion forwards only the event code; both extra values are dropped.
				this.mListener.onCompletion(what);
			}
		}
	}

	/**
	 * プロキシを無効化します。
	 */
	public void inactivateProxy() {
		Log.d(TAG, "inactivateProxy() start.");

		// プロキシを無効化します。
		native_inactivateProxy();

		Log.d(TAG, "inactivateProxy() end.");
	}

	/**
	 * プロキシを有効化します。
	 */
	public void activateProxy() {
		Log.d(TAG, "activateProxy() start.");

		// プロキシを有効化します。
		native_activateProxy();

		Log.d(TAG, "activateProxy() end.");
	}

	/**
	 * ネイティブコードの初期化を行います。
	 */
	private static native void native_init();

	/**
	 * ネイティブコードの初期化を行います。
	 */
	private native void native_setup();

	/**
	 * プロキシ情報を渡し、初期化を行います。
	 * @param proxyInfo 再生に必要な情報
	 * @return 初期化結果の文字列
	 */
	public String initWithContentURL(TransferProxyInfo proxyInfo) {
		// A null proxyInfo throws NullPointerException here, before any native call.
		Log.d(TAG, "initWithContentURL(" + proxyInfo.getUri() + ") start.");

		// ネイティブ側でプロキシ情報を初期化します。
		String resultUri = native_initWithContentURL(proxyInfo);
		Log.d(TAG, "result: " + resultUri);

		// The listener is registered after native initialization and after this log line. This
		// object later comes back to postEventFromNative as its ref argument.
		Log.d(TAG, "initWithContentURL(" + proxyInfo.getUri() + ") end.");

		// イベントリスナーを登録
		native_setTransferProxyListener(this);
		return resultUri;
	}

	/**
	 * プロキシを起動します。
	 * @param port ポート番号
	 */
	public void startup(int port) {
		Log.d(TAG, "startup(" + port + ") start.");

		// プロキシを起動します。
		native_startup(port);

		Log.d(TAG, "startup(" + port + ") end.");
	}

	/**
	 * ストリーム配信を一時停止します。
	 */
	public void pause() {
		Log.d(TAG, "pause start.");

		// ストリーム配信を一時停止を実行します。
		native_pause();

		Log.d(TAG, "pause end.");
	}

	/**
	 * 一時停止状態を解除します。
	 */
	public void pauseRelease() {
		Log.d(TAG, "pauseRelease start.");

		// 一時停止状態を解除します。
		native_pauseRelease();

		Log.d(TAG, "pauseRelease end.");
	}

	/**
	 * プロキシを停止します。
	 */
	public void shutdown() {
		Log.d(TAG, "shutdown() start.");

		// プロキシを停止します。
		native_shutdown();

		Log.d(TAG, "shutdown() end.");
	}

	/**
	 * プロキシに関連付けられたリソースを解放します。
	 */
	public void fin() {
		Log.d(TAG, "finalize() start.");

		// プロキシに関連付けられたリソースを解放します。
		native_finalize();

		Log.d(TAG, "finalize() end.");
	}

	/**
	 * 再生すべき位置を返します。
	 * @return 再生すべき位置
	 */
	public int getStartTime() {
		Log.d(TAG, "getStartTime() start.");

		// 再生すべき位置を取得します。
		int ret = native_getStartTime();

		Log.d(TAG, "getStartTime() end. " + ret);

		// 再生すべき位置を返します。
		return ret;
	}

	/**
	 * 再生すべき位置を設定します。
	 * @param msec 再生すべき位置
	 * @return ネイティブ側の処理結果
	 */
	public int setRestartTime(int msec) {
		Log.d(TAG, "setRestartTime(" + msec + ") start.");

		return native_setReStartTime(msec);
	}

	/**
	 * 破棄可能フラグの設定を行います。
	 * @param isDiscard 破棄可能ならtrue、破棄不能ならfalse
	 */
	public void setDiscard(boolean isDiscard) {
		Log.d(TAG, "setDiscard(" + isDiscard + ") start.");

		// 破棄可能フラグを設定します。
		native_setDiscard(isDiscard);

		Log.d(TAG, "setDiscard() end.");
	}

	/**
	 * 最後に発生したプレイヤースレッドのイベントを取得する。<br>
	 * @return PlayerStatus イベントIDと引数を含むPlayerStatus
	 */
	public PlayerStatus getLastStatus() {
		// プレイヤーステータスを取得する。
		return native_getLastStatus();
	}

	/**
	 * Prepare処理の完了を通知する。<br>
	 */
	public void setPrepared() {
		native_setPrepared();
	}

	/**
	 * 取得できるVideoのストリーム情報を返却します。<br>
	 * 縦または横のサイズが0以下の場合はnullが返却されます。<br>
	 * @return 取得できるストリーム情報
	 */
	public VideoStreamInfo getVideoStreamInfo() {
		// Videoのストリーム情報を取得します。
		VideoStreamInfo videoStreamInfo = native_getVideoStreamInfo();

		// サイズが不正な場合はnullを返します。
		if( 0 >= videoStreamInfo.getVideoHeight() ||
				0 >= videoStreamInfo.getVideoWidth() ) {
			// For example, a height of 1080 with a width of 0 gives null, as does any negative
			// size.
			videoStreamInfo = null;
		}

		return videoStreamInfo;
	}

	/**
	 * 生成したHeaderを返します。<br>
	 * @return ヘッダー
	 */
	public Map<String, String> getHeaders()
	{
		// Byteで取得
		byte[] headerByte = this.getHeader();

		// ヘッダーを格納する。
		Map<String, String> headers = new HashMap<String, String>();
		// The map holds exactly one entry. Its value is the lowercase hex MD5 of the native key:
		// 16 digest bytes give 32 characters. If MD5 is unavailable, the value is null, which
		// HashMap accepts.
		headers.put(HEADER_GEN, this.String2MD5(headerByte));

		return headers;
	}

	/**
	 * プロキシのURIを返却します。
	 * @return プロキシのURI
	 */
	public Uri getTransferProxyUri() {
		return native_getTransferProxyUri();
	}

	/**
	 * Byte型のキーをもとに、MD5ハッシュ文字列を生成する
	 * @param headerData Byte型のキー
	 * @return MD5ハッシュ文字列
	 */
	private String String2MD5(byte[] headerData)
	{
		MessageDigest md = null;
		String stHeaderMD5 = null;

		try {
			// A NoSuchAlgorithmException is swallowed, and the method then returns null. A null
			// headerData throws NullPointerException when length is read.
			md = MessageDigest.getInstance("MD5");
			md.update(headerData, 0, headerData.length);
			byte b[] = md.digest();
			// An MD5 digest is always 16 bytes, so b[0] exists. It is logged as a signed decimal
			// between -128 and 127.
			Log.v(TAG, "hash : " + b[0]);
			stHeaderMD5 = hashByte2MD5(b);
		} catch(NoSuchAlgorithmException e) {
		}
		return stHeaderMD5;
	}

	/**
     * ハッシュ値のバイト列を16進数の文字列に変換する
     * @param b ハッシュ値のバイト列
     * @return 16進数の文字列
     */
	private String hashByte2MD5(byte[] b)
	{
		StringBuffer buf = new StringBuffer();
		for( int offset = 0; offset < b.length; ++offset ) {
			// Masking maps the signed byte to 0..255, and values below 16 get a leading zero so
			// every byte becomes two characters. For example, -1 becomes 255 and "ff", and 10
			// becomes "0a".
			int i = b[offset] & 0xff ;
			if(i < 16) {
                // 16進数に変換した値が1桁の場合は0を付与して2桁としています。
                buf.append("0" + Integer.toHexString(b[offset] & 0xff) );
			} else {
                // 2桁の場合はそのまま出力します。
				buf.append(Integer.toHexString(b[offset] & 0xff));
			}
		}

		return buf.toString();
	}

	/**
	 * ヘッダー生成用のキーを取得する
	 * @return Byte型のキー
	 */
	private byte[] getHeader() {
		return native_getHeader();
	}

	/**
	 * ネイティブからヘッダー生成用のキーを取得する
	 * @return Byte型のキー
	 */
	private native byte[] native_getHeader();

	/**
	 * ネイティブコードの破棄を行います。
	 */
	private native void native_release();

	/**
	 * ネイティブからのイベントの通知先を設定します。<br>
	 * @param listener 通知先
	 */
	private native void native_setTransferProxyListener(
			TransferProxy listener );

	/**
	 * プロキシ情報を渡し、初期化を行います。
	 * @param proxyInfo 再生に必要な情報
	 * @return 初期化結果の文字列
	 */
	private native String native_initWithContentURL(
			TransferProxyInfo proxyInfo
			);

	/**
	 * プロキシを起動します。
	 * @param port ポート番号
	 */
	private native void native_startup(
			int port
			);

	/**
	 * ストリーム配信を一時停止します。
	 */
	private native void native_pause();

	/**
	 * 一時停止状態を解除します。
	 */
	private native void native_pauseRelease();

	/**
	 * プロキシを停止します。
	 */
	private native void native_shutdown();

	/**
	 * プロキシに関連付けられたリソースを解放します。
	 */
	private native void native_finalize();

	/**
	 * 再生すべき位置を返します。
	 * @return 再生すべき位置
	 */
	private native int native_getStartTime();

	/**
	 * 再生すべき位置を変更します。
	 * @param msec 再生すべき位置
	 * @return ネイティブ側の処理結果
	 */
	private native int native_setReStartTime(int msec);

	/**
	 * 破棄可能フラグの設定を行います。
	 * @param isDiscard 破棄可能ならtrue、破棄不能ならfalse
	 */
	private native void native_setDiscard(boolean isDiscard);

	/**
	 * 最後に発生したプレイヤースレッドのイベントを取得します。
	 * @return PlayerStatus イベントIDと引数を含むPlayerStatus
	 */
	private native PlayerStatus native_getLastStatus();

	/**
	 * prepare処理完了を通知する。<br>
	 */
	private native void native_setPrepared();

	/**
	 * Videoのストリーム情報を返却する。<br>
	 * @return 取得できるストリーム情報
	 */
	private native VideoStreamInfo native_getVideoStreamInfo();

	/**
	 * プロキシのURIを返却する。<br>
	 * @return プロキシのURI
	 */
	private native Uri native_getTransferProxyUri();

	/**
	 * 音声のクロス出力設定を設定します。
	 * @param audioDualMonoOutput 音声のクロス出力設定
	 */
	public void setAudioDualMonoOutput(AudioDualMonoOutput audioDualMonoOutput) {
		Log.d(TAG, "setAudioDualMonoOutput(" + audioDualMonoOutput + ") start.");

		// 音声クロス出力設定を通知します。
		native_setAudioDualMonoOutput(audioDualMonoOutput);

		Log.d(TAG, "setAudioDualMonoOutput() end.");
	}

	/**
	 * 音声のクロス出力設定を返却します。
	 * @return 音声のクロス出力設定が返却されます。
	 */
	public AudioDualMonoOutput getAudioDualMonoOutput() {
		Log.d(TAG, "getAudioDualMonoOutput() start.");

		// 音声のクロス出力設定を返却します。
		return native_getAudioDualMonoOutput();
	}

	/**
	 * 音声のストリーム情報リストを返却します。
	 * @return 音声のストリーム情報リストが返却されます。
	 */
	public ArrayList<AudioStreamInfo> getAudioStreamInfoList() {
		Log.d(TAG, "getCurrentAudioStreamInfo() start.");

		// 音声のストリーム情報を返却します。
		return native_getAudioStreamInfoList();
	}

	/**
	 * 音声のストリーム情報リストを返却します。
	 * @return 音声のストリーム情報リストが返却されます。
	 */
	private native ArrayList<AudioStreamInfo> native_getAudioStreamInfoList();

	/**
	 * プロキシを無効化します。
	 */
	private native void native_inactivateProxy();

	/**
	 * プロキシを有効化します。
	 */
	private native void native_activateProxy();

	/**
	 * 音声のクロス出力設定を設定します。
	 * @param audioDualMonoOutput 音声のクロス出力設定
	 */
	private native void native_setAudioDualMonoOutput(AudioDualMonoOutput audioDualMonoOutput);

	/**
	 * 音声のクロス出力設定を返却します。
	 * @return 音声のクロス出力設定が返却されます。
	 */
	private native AudioDualMonoOutput native_getAudioDualMonoOutput();

	/**
	 * ネイティブからのイベントを受け取るハンドラです。<br>
	 */
	static class EventHandler extends Handler {

		/**
		 * TransferProxyへの弱参照
		 */
		private WeakReference<TransferProxy> mTransferProxy = null;

		/**
		 * コンストラクタ
		 */
		public EventHandler(TransferProxy transferProxy, Looper looper) {
			// 指定したLooperでハンドラを生成する。
			super(looper);

			// 弱参照としてTransferProxyを保持する。
			this.mTransferProxy = new WeakReference<TransferProxy>(transferProxy);
		}

		/**
		 * The weak reference means queued messages do not keep the TransferProxy reachable. If it
		 * has been collected, the message is dropped after its parameters are unpacked.
		 */
		@Override
		public void handleMessage(Message message) {
			Log.d(TAG, "EventHandler.handleMessage() start.");

			// 引数を取り出す。
			ArrayList<Integer> parameters = (ArrayList<Integer>) message.obj;
			// The unboxing assumes the three-element list built by postEventFromNative. A message
			// from any other source with a different obj would throw here.
			int mediaEvent = parameters.get(0);
			int ext1 = parameters.get(1);
			int ext2 = parameters.get(2);

			// TransferProxyのインスタンスが存在する場合
			TransferProxy transferProxy = this.mTransferProxy.get();
			// A what value other than 0, 1 or 2 matches no case and is ignored without any effect.
			if (null != transferProxy)
			{
				// イベントで処理を分ける
				switch (message.what) {

				// 情報通知イベントの場合
				case TransferProxy.MEDIA_EVENT_INFO:
					// リスナーに情報を通知する。
					transferProxy.notifyOnInfo(mediaEvent, ext1, ext2);
					break;

				// 完了通知イベントの場合
				case TransferProxy.MEDIA_EVENT_COMPLETION:
					// リスナーに完了したことを通知する。
					transferProxy.notifyOnCompletion(mediaEvent);
					break;

				// エラーイベントの場合
				case TransferProxy.MEDIA_EVENT_ERROR:
					// リスナーにエラーが発生したことを通知する。
					transferProxy.notifyOnError(mediaEvent, ext1);
					break;
				}
			}
		}

	}

	/**
	 * プロキシで発生したイベントを取得するEventListenerです。<br>
	 */
	public interface TransferProxyEventListener {
		/**
		 * プロキシ情報通知リスナー<br>
		 * @param event プロキシイベント
		 * @param ext1 拡張情報1
		 * @param ext2 拡張情報2
		 */
		void onInfo(
			int event,
			int ext1,
			int ext2 );

		/**
		 * プロキシエラーイベントリスナー<br>
		 * @param event プロキシイベント
		 * @param ext1 拡張情報1
		 */
		void onError(
			int event,
			int ext1 );

		/**
		 * プロキシ完了イベントリスナー<br>
		 * @param event プロキシイベント
		 */
		void onCompletion(
			int event );
	}

}
