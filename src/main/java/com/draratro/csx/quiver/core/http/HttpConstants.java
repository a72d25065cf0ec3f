/*
 * Holds HTTP constants; here only the request methods, as an enum.
 */
package com.draratro.csx.quiver.core.http;

public final class HttpConstants {

    private HttpConstants() {
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
