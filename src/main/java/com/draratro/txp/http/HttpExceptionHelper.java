/*
 * Maps HTTP status codes to HttpResponse values and throws HttpException instances tagged with a
 * failure category. HttpClient and HttpClientBase call these helpers from their status checks and
 * catch blocks.
 */
package com.draratro.txp.http;

import java.net.HttpURLConnection;

final class HttpExceptionHelper {

    private HttpExceptionHelper() {

    }

    /**
     * Fixed status-to-value table: for example, 404 gives NotFound, while 413 has no case and
     * gives Unknown.
     */
    public static HttpResponse convertHttpResponse(int responseCode) {

        switch (responseCode) {
        case HttpURLConnection.HTTP_OK:
            return HttpResponse.OK;
        case HttpURLConnection.HTTP_CREATED:
            return HttpResponse.Created;
        case HttpURLConnection.HTTP_BAD_REQUEST:
            return HttpResponse.BadRequest;
        case HttpURLConnection.HTTP_UNAUTHORIZED:
            return HttpResponse.Unauthorized;
        case HttpURLConnection.HTTP_FORBIDDEN:
            return HttpResponse.Forbidden;
        case HttpURLConnection.HTTP_NOT_FOUND:
            return HttpResponse.NotFound;
        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
            return HttpResponse.NotAcceptable;
        // 408 maps to NetworkError, the value that transport failures also carry.
        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            return HttpResponse.NetworkError;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            return HttpResponse.InternalServerError;
        case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
            return HttpResponse.NotImplemented;
		case HttpURLConnection.HTTP_UNAVAILABLE:
			return HttpResponse.ServiceUnavailable;
        }
        // Any other status code is reported as Unknown.
        return HttpResponse.Unknown;
    }

    /**
     * Each throw helper always throws even though it is declared void, so callers still need a
     * return after the call for the compiler.
     */
    public static void throwApplicationException() throws HttpException {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.ApplicationException);
        throw httpException;
    }

    public static void throwNetworkException() throws HttpException {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.NetworkError);
        throw httpException;
    }

    public static void throwSSLException() throws HttpException {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.SSLException);
        throw httpException;
    }

    public static void throwSocketTimeoutException() throws HttpException {
        HttpException httpException = new HttpException();
        httpException.setResponse(HttpResponse.SocketTimeoutError);

        throw httpException;
    }
}
