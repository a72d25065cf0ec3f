package com.draratro.scalar.webapi.client;

/**
 * A failed HTTP exchange of {@link HttpClient}, with its outcome.
 */
public class HttpException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private HttpResponse response = HttpResponse.Unknown;

    public HttpResponse getResponse() {
        return response;
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
    }
}
