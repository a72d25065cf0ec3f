package com.draratro.csx.quiver.analytics;

/**
 * Version of the upload protocol a dispatcher speaks: V1 sends the API key, V2 an authorization
 * token from the dispatch authenticator.
 */
public enum AnalyticsDispatcherVersion {
    V1,
    V2
}
