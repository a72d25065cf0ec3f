/*
 * Immutable config made through RequestConfigBuilder. The builder's setters collect the five
 * values, and build() passes the builder to the constructor. The constructor copies the values
 * into final fields and tags the config with the DTCP_RA subsystem.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * Parameters of the DTCP remote-access subsystem of a device capture: the DTCP stack name (access
 * key), the device friendly name (server URL), the remote-access app name (user name), the media
 * player name (token) and the force-register flag (port).
 */
public class RequestConfig extends CaptureSubSystemHolder {
    private final String accessKey;
    private final String userName;
    private final String serverUrl;
    private final String token;
    private final int port;

    /**
     * This constructor is package-private, so code outside this package can get an instance only
     * through the builder. The values are copied here, so changing the builder afterwards leaves
     * this config as it was.
     */
    RequestConfig(RequestConfigBuilder builder) {
        super(CaptureSubSystem.DTCP_RA);
        this.accessKey = builder.accessKey;
        this.userName = builder.userName;
        this.serverUrl = builder.serverUrl;
        this.token = builder.token;
        this.port = builder.port;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getToken() {
        return token;
    }

    public int getPort() {
        return port;
    }

    /**
     * Fields that are never set keep their Java defaults, null for the strings and 0 for port, and
     * build() passes them on unchecked.
     */
    public static class RequestConfigBuilder {
        private String accessKey;
        private String userName;
        private String serverUrl;
        private String token;
        private int port;

        public RequestConfigBuilder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public RequestConfigBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public RequestConfigBuilder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public RequestConfigBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public RequestConfigBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * Can be called more than once. Each call returns a new config holding the builder's
         * values at that moment.
         */
        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
