package com.draratro.csx.quiver.core.http;

/**
 * How the HTTP client treats a cached answer when it checks for an update: on an error the
 * cached answer is returned.
 */
public enum HttpCacheUpdateCheckPolicy {
    RETURN_CACHE_ON_ERROR
}
