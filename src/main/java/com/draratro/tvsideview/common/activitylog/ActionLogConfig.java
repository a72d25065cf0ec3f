/*
 * Holds the fixed service address, service id and certificates address used to configure action
 * logging.
 */
package com.draratro.tvsideview.common.activitylog;

public class ActionLogConfig {

    public static final String SERVICE_URL = "https://actionlog-config.example";
    public static final String SERVICE_ID = "<SERVICE_ID>";
    public static final String CERTIFICATES_URL = "https://certs-actionlog-config.example/certificates";
}
