package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;
import com.draratro.csx.enclave.util.StringUtil;

/**
 * Retrieve a proxy settings from Android System.
 */
@Keep
public class SystemProxySettings {

    /**
     * Tag name.
     */
    private static final String TAG = SystemProxySettings.class.getSimpleName() + ".java";

    /**
     * Constructor.
     */
    private SystemProxySettings() {
    }

    /**
     * Get the proxy settings from Android System.
     *
     * @return http proxy url formatted like following. (nullable)
     *
     *         <pre>
     *         {@code
     *
     *             http://example.com:8080
     *
     *         }
     *         </pre>
     */
    @Keep
    public static String getHttpProxy() {
        // Both properties must be non-empty. If either is missing, null is returned and no proxy
        // is used.
        String http_proxy_host = System.getProperty("http.proxyHost");
        if (StringUtil.isNullOrEmpty(http_proxy_host)) {
            CommonLog.i(TAG, "getHttpProxy() host not found");
            return null;
        }
        String http_proxy_port = System.getProperty("http.proxyPort");
        if (StringUtil.isNullOrEmpty(http_proxy_port)) {
            CommonLog.i(TAG, "getHttpProxy() port not found");
            return null;
        }
        // Only http.* properties are read, and the port text is appended without checking that it
        // is numeric.
        return "http://" + http_proxy_host + ":" + http_proxy_port;
    }

}
