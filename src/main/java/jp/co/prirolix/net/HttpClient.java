/*
 * Wraps a native HTTP client: the constructor passes its parameters to native_new, and each other
 * method forwards straight to its native counterpart.
 */
package jp.co.prirolix.net;

import jp.co.prirolix.util.CommonLoader;

public class HttpClient {
    private volatile int    m_native_httpClient;
    
    public HttpClient(HttpClientParameter param) {
        // Set to zero before native_new; no Java code here reads it.
        m_native_httpClient = 0;
        native_new(param);
    }
    
    public void open() {
        native_open();
    }
    
    public void close() {
        native_close();
    }
    
    public int read(byte[] buffer, int offset) {
    	return native_read(buffer, offset);
    }
    
    public void interrupt() {
        native_interrupt();
    }
    
    public void release() {
        native_release();
    }
    
    private final native void native_new(HttpClientParameter param);
    private final native void native_open();
    private final native void native_close();
    private final native int native_read(byte[] buffer, int offset);
    private final native void native_interrupt();
    private final native void native_release();
    private static final native void native_init();
    
    static {
        // Loads the native library and runs native_init once, at class initialization, before any
        // constructor can call native_new.
        CommonLoader.loadLibrary();
        native_init();
    }
}
