package com.draratro.scalar.webapi.client;

/**
 * Outcome of an HTTP exchange of {@link HttpClient}.
 */
public enum HttpResponse {
    OK,
    Created,
    BadRequest,
    Unauthorized,
    Forbidden,
    NotFound,
    NotAcceptable,
    InternalServerError,
    NotImplemented,
    ServiceUnavailable,
    SocketTimeoutError,
    NetworkError,
    SSLException,
    ApplicationException,
    Unknown
}
