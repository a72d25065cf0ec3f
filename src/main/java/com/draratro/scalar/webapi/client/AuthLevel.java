package com.draratro.scalar.webapi.client;

/**
 * Authorization level an API needs.
 */
public enum AuthLevel {
    /** No authorization. */
    NONE,
    /** Any registered client. */
    GENERIC,
    /** A client registered with the device's owner. */
    PRIVATE
}
