package com.draratro.scalar.webapi.client;

/**
 * Thrown when the device does not offer the service an API belongs to.
 */
public class NoSuchServiceException extends Exception {
    private static final long serialVersionUID = 1L;
}
