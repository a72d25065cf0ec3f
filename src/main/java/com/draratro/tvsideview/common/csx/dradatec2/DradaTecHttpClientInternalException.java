package com.draratro.tvsideview.common.csx.dradatec2;

import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.txp.http.HttpException;
import com.draratro.txp.http.HttpResponse;

/**
 * Internal class. Wrapper to HttpException.
 */
class DradaTecHttpClientInternalException extends DradaTecClientException {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the HttpException's response so DradaTecException can derive an error code from it.
     */
    public DradaTecHttpClientInternalException(HttpException httpException) {
        super(httpException);
        mResponse = httpException.getResponse();
    }

    /**
     * Used when there is no HttpException, with a response chosen by the caller such as
     * HttpResponse.NetworkError.
     */
    public DradaTecHttpClientInternalException(Exception exception, HttpResponse response) {
        super(exception);
        mResponse = response;
    }

    public HttpResponse getResponse() {
        return mResponse;
    }

    private final HttpResponse mResponse;
}
