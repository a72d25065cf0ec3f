/*
 * A ClientContext that keeps no cookies. getCookies returns the same empty unmodifiable list each
 * time and updateCookies discards response headers, so one shared INSTANCE serves every caller.
 */
package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class NoCookieHandler extends ClientContext
{

    public static final List<HttpCookie> EMPTY_COOKIES;
    public static final NoCookieHandler INSTANCE = new NoCookieHandler();

    public static NoCookieHandler getInstance()
    {
        return INSTANCE;
    }

    @Override
    public List<HttpCookie> getCookies()
    {
        // Calling add on this list throws UnsupportedOperationException.
        return EMPTY_COOKIES;
    }

    @Override
    public void updateCookies(Map<String, List<String>> map)
    {
    }

    static
    {
        List<HttpCookie> tmpCookies = new ArrayList<>();
        EMPTY_COOKIES = Collections.unmodifiableList(tmpCookies);
    }
}
