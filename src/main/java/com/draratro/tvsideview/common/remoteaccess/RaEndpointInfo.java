package com.draratro.tvsideview.common.remoteaccess;

import static com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtils.checkNotNullArgs;

/**
 * Holds information required to authorize a peer on a remote device.
 * <p><tt>
 * <b>Code sample:</b>
 * <pre>
 * RaEndpointInfo endpointInfo = new RaEndpointInfo.EndpointInfoBuilder()
 * .setHost(...)
 * .setToken(...)
 * .setSecret(...)
 * .build();
 * </pre>
 * </tt>
 */
public class RaEndpointInfo extends CaptureSubSystemHolder {
    /**
     * Fields are final. The constructor does not check for null; only EndpointInfoBuilder.build
     * does.
     */
    public final String host;
    public final String token;
    public final String secret;

    /**
     * Always tagged with CaptureSubSystem.NEXTV_RA. Null values are accepted when this constructor
     * is called directly.
     */
    public RaEndpointInfo(String host, String token, String secret) {
        super(CaptureSubSystem.NEXTV_RA);
        this.host = host;
        this.token = token;
        this.secret = secret;
    }

    /**
     * @return The token used to authorize a peer.
     */
    public String getToken() {
        return token;
    }

    /**
     * @return The host (IP address) to which the peer is connected to.
     */
    public String getHost() {
        return host;
    }

    /**
     * @return The secret used to authorize a peer.
     */
    public String getSecret() {
        return secret;
    }

    /**
     * A builder for {@link RaEndpointInfo}.
     */
    public static class EndpointInfoBuilder {
        /**
         * Every field stays null until its setter is called.
         */
        public String host;
        public String token;
        public String secret;

        /**
         * Build a new {@link RaEndpointInfo}.
         * @throws IllegalArgumentException if one or more attributes are null
         */
        public RaEndpointInfo build() throws IllegalArgumentException {
            // All three values are required. If any of them is null, build fails and no
            // RaEndpointInfo is created.
            checkNotNullArgs(host, token, secret);
            return new RaEndpointInfo(host, token, secret);
        }

        /**
         * Set the host (IP address) to which the peer is connected to.
         * @see RaEndpointInfo#getHost()
         */
        public EndpointInfoBuilder setHost(String host) {
            // Setters do no checks and return this, so calls can be chained and validation happens
            // only in build.
            this.host = host;
            return this;
        }

        /**
         * Set the secret used to authorize a peer.
         * @see RaEndpointInfo#getSecret()
         */
        public EndpointInfoBuilder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        /**
         * Set the token used to authorize a peer.
         * @see RaEndpointInfo#getToken()
         */
        public EndpointInfoBuilder setToken(String token) {
            this.token = token;
            return this;
        }
    }
}
