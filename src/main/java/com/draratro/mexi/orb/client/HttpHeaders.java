package com.draratro.mexi.orb.client;

import java.util.Locale;

/**
 * Names of HTTP header fields used by ORB.
 */
public final class HttpHeaders {

    /**
     * Authorization header.
     */
    public static final String AUTHORIZATION = "Authorization";

    /**
     * Connection header.
     */
    public static final String CONNECTION = "Connection";

    /**
     * Content-Type header.
     */
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * Cookie header.
     */
    public static final String COOKIE = "Cookie";

    /**
     * Set-Cookie header.
     */
    public static final String SET_COOKIE = "Set-Cookie";

    /**
     * Set-Cookie2 header.
     */
    public static final String SET_COOKIE2 = "Set-Cookie2";

    /**
     * Check if the headers does not conflict with the others that are set in ORB implicitly.
     *
     * @param headerName to check
     * @return true if the header name is safe (did not conflict).
     */
    public static boolean isSafeHeader(String headerName) {
        // A null name counts as unsafe, so its value is hidden in logs.
        if (headerName == null) {
            return false;
        }
        // The name is lower-cased, so the cases are lower-case too.
        switch (headerName.toLowerCase(Locale.US)) {
            case "set-cookie":
            case "set-cookie2":
            case "cookie":
            case "authorization":
                return false;
            default:
                return true;
        }
    }

}
