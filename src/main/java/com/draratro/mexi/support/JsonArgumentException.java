package com.draratro.mexi.support;

/**
 * Thrown when a JSON value that a request or response must carry is missing or has another type.
 */
public class JsonArgumentException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JsonArgumentException(String message) {
        super(message);
    }
}
