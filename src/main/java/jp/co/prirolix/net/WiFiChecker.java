/*
 * Thin wrapper in which each method forwards its arguments unchanged to a native method, and the
 * results of isExist and verify come straight from native code. The instance methods take no path
 * of their own, unlike init and the static clean.
 */
package jp.co.prirolix.net;

import jp.co.prirolix.ka.ka.KaLoader;

public class WiFiChecker {
	
	private volatile int    m_nIns;
	
	public WiFiChecker() {
		// Zeroed here and never read by the Java code in this class.
		m_nIns = 0;
	}
	
	public static void clean(String path) {
		native_staticClean(path);
	}
	
	/**
	 * Callers supply each byte array together with its length; nothing here ties a length to its
	 * array's actual size.
	 */
	public void init(String path , byte[] pubKeySPKI , int keyLength , byte[] ssid , int ssidLength) {
		native_initialize(path , pubKeySPKI , keyLength , ssid , ssidLength);
	}
	
	public void fin() {
		native_finalize();
	}
	
	public boolean isExist() {
		return native_isInitialized();
	}
	
	public boolean verify() {
		return native_checkWifi();
	}
	
	public void clean() {
		native_clean();
	}
	
	public void prepare() {
		native_prepare();
	}
	
	public void write(byte[] pubKeySPKI , int keyLength , byte[] dataBuffer , int length , byte[] ssidBuffer , int ssidLength) {
		native_setConf(pubKeySPKI , keyLength , dataBuffer , length , ssidBuffer , ssidLength);
	}
	
	public void read(byte[] dataBuffer , int length) {
		native_read(dataBuffer , length);
	}
	
	private final native void native_initialize(String path , byte[] pubKeySPKI , int keyLength , byte[] ssid , int ssidLength);
	
	private final native void native_finalize();
	
	private final native boolean native_isInitialized();
	
	private final native boolean native_checkWifi();
	
	private final native void native_clean();
	
	private final native void native_prepare();
	
	private final native void native_setConf(byte[] key , int keyLen , byte[] buf , int length , byte[] ssid , int ssidLen);
	
	private final native void native_read(byte[] buf , int length);
	
	private final static native void native_staticClean(String path);
	
	private final static native void native_init();
	
    static {
    	// Uses KaLoader rather than CommonLoader, so this class depends on that loader's library;
    	// native_init runs once at class initialization.
    	KaLoader.loadLibrary();
        native_init();
    }
}
