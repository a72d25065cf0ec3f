/*
 * Lists the result states reported to IRCC listeners, of which StatusCallbackAdapter produces
 * seven. getAll returns all thirteen in declaration order.
 */
package com.draratro.tvsideview.common.ircc;

public enum StatusCode {
    OK, Unknown, WiFiError, NetworkError, SsdpError, ApplicationException, Forbidden, ServerError, UnavailableError, NotAcceptable, NotFound, IrccError, Unauthorized;

    public static StatusCode[] getAll() {
        return new StatusCode[]{ OK, Unknown, WiFiError, NetworkError, SsdpError, ApplicationException, Forbidden, ServerError, UnavailableError, NotAcceptable, NotFound, IrccError, Unauthorized };
    }
}
