package com.draratro.huey.dlna;

/**
 * Class for store of HTTP Header information received by an HTTP server.
 * <p>
 * store below infomation into this class.
 * <ul>
 *  <li>Mac address of the Client.
 *  <li>IP address of the Client.
 *  <li>Port number of the Client.
 *  <li>Method that Client request.
 *  <li>URI that Client request.
 *  <li>Local IP address.
 *  <li>Local port number.
 *  <li>Whether the access is from local.
 * </ul>
 * </p>
 */
/* package */ class HueyNacAccessCheckInfo
{
    private static final String TAG = "Huey";

    // Client data
    private String mClientMacAddress;
    private String mClientIpAddress;
    private String mURI;
    private int mClientPort;

    // HTTP Method
    // (sample) GET / HTTP/1
    private String mMethod;

    // Local values
    private String mLocalIpAddress;
    /**
     * As with mClientPort, 0 is the value a new object starts with.
     */
    private int mLocalPort;

    // True if the access is from local
    private boolean mAccessFromLocal;

    /**
     * Create it.
     */
    public HueyNacAccessCheckInfo() {
        // new String("") gives a distinct empty instance each time, so compare these values with
        // equals rather than ==.
        mClientMacAddress = new String("");
        mClientIpAddress = new String("");
        mClientPort = 0;
        mMethod = new String("");
        mURI = new String("");
        mLocalIpAddress = new String("");
        mLocalPort = 0;
        mAccessFromLocal = false;
    }

    /**
     * Function of get client ip address.
     *
     * @return Name of client ip address.
     */
    public final String getClientIpAddress() {
        return mClientIpAddress;
    }

    /**
     * Function of get client MAC address.
     *
     * @return Name of Client MAC address.
     */
    public final String getClientMacAddress() {
        return mClientMacAddress;
    }

    /**
     * Function of get client port.
     *
     * @return Number of client port.
     */
    public final int getClientPort() {
        return mClientPort;
    }

    /**
     * Function of get Local Ip Address.
     *
     * @return Name of local ip address.
     */
    public final String getLocalIpAddress() {
        return mLocalIpAddress;
    }

    /**
     * Function of get local port.
     *
     * @return Number of Local port.
     */
    public final int getLocalPort() {
        return mLocalPort;
    }

    /**
     * Function of get mode of HTTP method.
     *
     * @return Name of mode of HTTP method.
     */
    public final String getMethod() {
        return mMethod;
    }

   /**
     * Function of get URI.
     *
     * @return Name of URI.
     */
    public final String getURI() {
        return mURI;
    }

    /**
     * Function of get AccessFromLocal.
     *
     * @return AccessFromLocal.
     */
    public final boolean isAccessFromLocal() {
        return mAccessFromLocal;
    }
}
