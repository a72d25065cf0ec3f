/*
 * Declares the Java entry points of a native library; every member except the constructor is a
 * native instance method, and the class keeps no state. Database calls share a long handle:
 * dlnaGetWritableDatabase returns it, and dlnaBrowse, dlnaSearch, the transaction calls and
 * dlnaCloseDatabase take it back. Per-device queries are keyed by a usn string.
 */
package com.draratro.huey.dlna;

/*package*/
class DlnaJni {

    public DlnaJni() {}

    /**
     * Java cannot check that a long passed as lhandle elsewhere came from this call; on this side
     * it is just a number.
     */
    public native long dlnaGetWritableDatabase(String custom_extension, Object protocolInfoExtension);
    public native int dlnaCloseDatabase(long lhandle);
    /**
     * Argument order differs from dlnaSearch: here startIndex comes before columns and an int
     * flags follows requestCount, so a call cannot be converted by swapping only the method name.
     */
    public native BrowseResult dlnaBrowse(long lhandle, String path, String pBrowseFlag, int startIndex, String columns, int requestCount, int flags, String sorts);
    public native BrowseResult dlnaSearch(long lhandle, String path, String pBrowseFlag, String qrql, String columns, int startIndex, int requestCount, String sorts);

    public native int dlnaClearColumnCache(String columns);

    public native int dlnaBeginTransaction(long lhandle);

    public native int dlnaEndTransaction(long lhandle);

    /**
     * Six refresh methods share the signature (Object handler, int mx, String sears); because
     * handler is typed Object, a wrong type still compiles and any type check is left to the
     * native side.
     */
    public native int dlnaClearAndRefreshDmsList(Object handler, int mx, String sears);

    public native int dlnaClearAndRefreshDmrList(Object handler, int mx, String sears);

    public native int dlnaClearAndRefreshDeviceList(Object handler, int mx, String sears);

    public native int dlnaRefreshDmsList(Object handler, int mx, String sears);

    public native int dlnaRefreshDmrList(Object handler, int mx, String sears);

    public native int dlnaRefreshDeviceList(Object handler, int mx, String sears);

    public native int dlnaUpdateDeviceList(Object handler);

    public native StateVariables dlnaGetStateVariables(String usn, int serviceType);

    public native ProtocolInfo dlnaGetProtocolInfo(String usn);

    public native String[] dlnaGetSortCapabilities(String usn);

    public native String[] dlnaGetSearchCapabilities(String usn);

    public native int dlnaGetSystemUpdateID(String usn);

    public native String[] dlnaGetActions(String usn, int serviceType);

    public native String[] dlnaGetServices(String usn);

    public native DeviceMetadata dlnaGetDeviceMetadata(String usn);

    public native int dlnaGetLastError(String usn);

    public native String dlnaGetLastErrorMsg(String usn);

    public native int dlnaSubscribe(String usn, String callback);

    public native int dlnaUnsubscribe(int subslist);

    public native int dlnaNotifyGenaEvents(Object gena_param);

    /**
     * Listener, handler and gena_param are all plain Object, so the compiler enforces none of
     * their types.
     */
    public native int dlnaStart(Object listener, int ipver);

    public native int dlnaStop();

    public native int dlnaSetXAvClientInfo(String user_agent,
            String model_name, String friendly_name, String x_avc_id, String x_cds_sec_v4_id);

    public native int dlnaSetDbDir(String directory_path);

    public native int dlnaSetNwInterface(String nic_name);

    public native int dlnaIoctl(int command, int value);

    public native int dlnaIsExistServer(String udn);

    public native int dlnaSetProperty(String key, String value);


    /**
     * Set the number of soap connection.
     *
     * @param num
     *            Number of connections.
     */
    public native int dlnaSetSoapNum(int num);

    /**
     * Set port number of HTTP notify event.
     *
     * @param port
     *            port number
     * @param port_type
     *            type of the port
     */

    public native int dlnaSetEventPort(int port, int port_type);
}
