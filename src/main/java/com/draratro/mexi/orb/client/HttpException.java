package com.draratro.mexi.orb.client;

/**
 * A failed HTTP exchange: the HTTP status code of the response, or the {@code Status} code of
 * the failure when there was no response.
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;

    public HttpException(int code) {
        super("HTTP error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
