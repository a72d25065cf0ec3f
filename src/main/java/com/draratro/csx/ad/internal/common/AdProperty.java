package com.draratro.csx.ad.internal.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants of the CSX ad client: the ad server environments and the parameter names of the
 * GetAd request, which ad network parameters may not reuse.
 */
public final class AdProperty {

    private AdProperty() {
    }

    public static final Set<String> GET_AD_REQUEST_PARAMS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "entityId", "windowId", "lang", "country", "uniqueId", "uniqueIdSha256", "timeout",
            "adIdTargeting", "providerId", "displayPosition", "enabledCookie", "env")));

    /**
     * Ad server environment.
     */
    public enum Env {
        PROD("https", "ad.csx.example"),
        STG("https", "stg.ad.csx.example"),
        DEV("http", "dev.ad.csx.example");

        private final String protocol;
        private final String host;

        Env(String protocol, String host) {
            this.protocol = protocol;
            this.host = host;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getHost() {
            return host;
        }
    }
}
