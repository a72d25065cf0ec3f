/*
 * Wraps a native HTTP proxy. The static initializer loads the native library once per class load,
 * and each constructor then sets up native state for that instance. start passes the target and
 * source addresses to native code and returns whatever Uri native_start produces. stop and release
 * hand shutdown and teardown to their native counterparts.
 */
package jp.co.prirolix.dlna.dmp;

import android.net.Uri;

import jp.co.prirolix.util.Log;

/**
 * HttpProxyクラスです.
 */
class HttpProxy {
	/** ログ判別用定数 */
	private static final String TAG = "HP_J";

	/* ネイティブ HTTP PROXY */
	private volatile int m_native_httpProxy = 0;
	private Uri m_target = null;
	private Uri m_src = null;

	static {
		// dmp-av-loaderロード
		DmpAvLoader.loadLibrary();
		// native_init is a native method, so it can only run after loadLibrary has bound the
		// library.
		native_init();
	}

	/**
	 * コンストラクタです。
	 */
	public  HttpProxy() {
		// Every construction runs these two native steps in this order. release later undoes them
		// with native_finalize and then native_release.
		native_setup();
		native_initialize();
	}

	/**
	 * プロキシーを起動します。
	 * 
	 * @param Target
	 *            http返却先IP/Port
	 * @param Src
	 *            http proxy送信先IP/Port
	 * @return http proxy起動IP/Port
	 */
	public Uri start(Uri Target, Uri Src) {
		Log.d(TAG, "start start.");
		// A null for either Uri throws IllegalArgumentException before anything reaches native
		// code.
		if (Src == null || Target == null) {
			throw new IllegalArgumentException();
		}
		Log.d(TAG, "target: " + Target.toString() + " src: "
				+ Src.toString());
		Log.d(TAG, "target: scheme:" + Target.getScheme() + " host: "
				+ Target.getHost() + " port: " + Target.getPort());
		Log.d(TAG, "src: host: " + Src.getHost()
				+ " src: " + Src.getPort());
		// Only the scheme, host and port of Target and the host and port of Src are passed on;
		// paths and queries are dropped. Uri.getPort returns -1 when no port is given, so native
		// code receives -1 in that case.
		Uri ret = native_start(Target.getScheme(), Target.getHost(),
				Target.getPort(), Src.getHost(), Src.getPort());
		// ret is dereferenced here, so native_start must return a non-null Uri or this line throws
		// NullPointerException.
		Log.d(TAG, "ret: " + ret.toString());
		Log.d(TAG, "start end.");
		return ret;
	}

	/**
	 * プロキシーを停止します。
	 */
	public void stop() {
		Log.d(TAG, "stop start.");
		native_stop();
		Log.d(TAG, "stop end.");
	}

	/**
	 * インスタンスを破棄します。
	 */
	public void release() {
		Log.d(TAG, "release start.");
		// Finalize comes before release, which mirrors the constructor's setup-then-initialize
		// order in reverse.
		native_finalize();
		native_release();
		Log.d(TAG, "release end.");
	}

	/**
	 * ネイティブ処理
	 */
	private static native void native_init();

	// native_setup
	private native void native_setup();

	// native_initialize
	private native void native_initialize();

	// native_start
	private native Uri native_start(String TargetScheme, String TargetAdr,
			int TargetPort, String SrcAdr, int SrcPort);

	// native_stop
	private native void native_stop();

	// native_finalize
	private native void native_finalize();

	// native_release
	private native void native_release();

}
