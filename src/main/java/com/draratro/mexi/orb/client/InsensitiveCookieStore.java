/*
 * Collects cookies from HTTP response headers and hands out snapshots of them for later requests.
 * updateWithHeaders picks the Set-Cookie and Set-Cookie2 fields by name ignoring case, parses each
 * value and passes every cookie to add. add and getCookies share one lock over the cookie list.
 */
package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class provides the cookie request services.
 */
class InsensitiveCookieStore {
    private static final String TAG = InsensitiveCookieStore.class.getSimpleName();

    /**
     * Guarded by mLock in add and getCookies.
     */
    private final List<HttpCookie> mCookies = new ArrayList<>();
    private final Lock mLock = new ReentrantLock(false);

    /**
     * The method to add the cookie received by the response.
     *
     * @param cookie The cookie received by the response
     * @throws IllegalArgumentException A cookie is not specified
     */
    void add(HttpCookie cookie) {
        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null");
        }

        mLock.lock();
        try {
            // Removal uses HttpCookie equality on name, domain and path, so a new cookie with the
            // same three replaces the stored one.
            mCookies.remove(cookie);

            // A Max-Age of zero deletes: the old entry is removed and nothing is added. A cookie
            // without Max-Age reports -1 and is kept.
            if (cookie.getMaxAge() != 0) {
                mCookies.add(cookie);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The method to get the cookie for sending a request.
     *
     * @return The cookie owned
     */
    List<HttpCookie> getCookies() {
        mLock.lock();
        try {
            // Expired cookies are pruned on each read, before the copy is made.
            for (Iterator<HttpCookie> it = mCookies.iterator(); it.hasNext();) {
                if (it.next().hasExpired()) {
                    it.remove();
                }
            }
            // An unmodifiable copy, so callers cannot change the store through it.
            return Collections.unmodifiableList(new ArrayList<>(mCookies));
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Extracts cookies from response headers.
     *
     * @param headers HTTP response headers.
     */
    void updateWithHeaders(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> headerEntry : headers.entrySet()) {
            String key = headerEntry.getKey();

            if (key == null) {
                OrbLogger.verboseLog(TAG, "Ignore illegal header key: null");
                continue;
            }

            List<String> values = headerEntry.getValue();
            if (values == null) {
                OrbLogger.verboseLog(TAG, "Ignore illegal header value list: null");
                continue;
            }

            if (!key.equalsIgnoreCase(HttpHeaders.SET_COOKIE)
                    && !key.equalsIgnoreCase(HttpHeaders.SET_COOKIE2)) {
                continue;
            }

            for (String value : values) {
                if (value == null) {
                    OrbLogger.verboseLog(TAG, "Ignore illegal header string: null");
                    continue;
                }

                List<HttpCookie> cookies;
                try {
                    // A malformed value makes parse throw; that value is skipped and the rest of
                    // the header values are still read.
                    cookies = HttpCookie.parse(value);
                } catch (IllegalArgumentException ignore) {
                    OrbLogger.verboseLog(TAG, "Ignore illegal header string", value);
                    continue;
                }
                for (HttpCookie cookie : cookies) {
                    add(cookie);
                }
            }
        }
    }
}
