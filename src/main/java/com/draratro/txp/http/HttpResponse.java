/*
 * Outcome categories for HttpException: named HTTP statuses, Unknown for unmapped codes, and
 * values for connection, timeout, SSL and local failures.
 */
package com.draratro.txp.http;

public enum HttpResponse {
	OK,
	Created,
    BadRequest,
    Unauthorized,
    Forbidden,
    NotFound,
    NotAcceptable,
    RequestTimeout,
    RequestEntityTooLarge,
    InternalServerError,
    NotImplemented,
	ServiceUnavailable,
    Unknown,
    // connection error.
    NetworkError,
    // other error
    ApplicationException,
    SocketTimeoutError,
    SSLException;

}
