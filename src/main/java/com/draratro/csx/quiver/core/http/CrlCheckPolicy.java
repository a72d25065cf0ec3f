package com.draratro.csx.quiver.core.http;

/**
 * Whether the HTTP client checks certificate revocation lists.
 */
public enum CrlCheckPolicy {
    NO_CHECK
}
