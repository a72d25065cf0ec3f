/*
 * Supplies one shared peer context that keeps no cookies, ignoring cookie updates and returning an
 * empty list, while its executor, connection reuse and exposure settings come from the global
 * defaults through PeerContext.
 */
package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Dummy session context for state-less invocations.
 * 
 */
final class SessionLessContext extends PeerContext {

    private static final List<HttpCookie> DUMMY_COOKIES = Collections.<HttpCookie> unmodifiableList(
            new ArrayList<HttpCookie>());

    private static final SessionLessContext INSTANCE = new SessionLessContext();

    private SessionLessContext() {
    }

    public static SessionLessContext getInstance() {
        return INSTANCE;
    }

    @Override
    void updateCookies(Map<String, List<String>> headers) {
        // Dummy. Not allow update.
    }

    @Override
    public List<HttpCookie> getCookies() {
        // The same unmodifiable list is shared by every caller, so adding to it throws
        // UnsupportedOperationException.
        return DUMMY_COOKIES;
    }
}
