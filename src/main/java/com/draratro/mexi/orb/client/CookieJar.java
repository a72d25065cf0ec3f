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
 * A container of HttpCookies for ORB.
 */
public class CookieJar {

    public static final String TAG = "h";

    /**
     * The container of cookies. These cookies should be valid in terms of the cookie properties,
     * including Domain, HttOnly, Expire, and so on.
     */
    public final List<HttpCookie> cookies = new ArrayList<HttpCookie>();

    /**
     * A non-fair lock guards every access to the cookie list.
     */
    public final Lock lock = new ReentrantLock(false);

    /**
     * Adds a cookie to this storage. If a cookie with the same name (and domain and path) was
     * included in the cookie list, this method overwrites its value with supplied cookie ( Note:
     * the matching is based on cookie equality).
     *
     * @param cookie to be added.
     * @exception IllegalArgumentException occurs if the supplied cookie is null.
     */
    public void addCookie(HttpCookie cookie) {
        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null");
        }
        lock.lock();
        try {
            // Any equal cookie is removed first, so the newer one replaces it. HttpCookie equality
            // compares name, domain and path. A max-age of 0 only deletes the cookie, while -1 (a
            // session cookie) is kept.
            cookies.remove(cookie);
            if (cookie.getMaxAge() != 0) {
                // not expired
                cookies.add(cookie);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the list of the cookies that are valid.
     *
     * @return a list of the valid cookies. The returned list is unmodifiable. And it always returns
     *         not null.
     */
    public List<HttpCookie> getCookies() {
        lock.lock();
        try {
            for (Iterator<HttpCookie> aCookie = cookies.iterator(); aCookie.hasNext();) {
                HttpCookie cookie = aCookie.next();
                if (cookie.hasExpired()) {
                    aCookie.remove();
                }
            }
            // The list is a copy taken under the lock, so later additions and removals do not show
            // through it.
            return Collections.unmodifiableList(new ArrayList<HttpCookie>(cookies));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stores cookies from the supplied map.
     *
     * @param headers response headers to read Set-Cookie and Set-Cookie2 from
     */
    public void storeCookies(final Map<String, List<String>> headers) {
        // Only Set-Cookie and Set-Cookie2 are read, with names compared ignoring case.
        // HttpURLConnection reports the status line under a null key, which is skipped here.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            String key = header.getKey();
            if (key == null) {
                OrbLog.warning(TAG, "Ignore illegal header key: null");
                continue;
            }
            List<String> values = header.getValue();
            if (values == null) {
                OrbLog.warning(TAG, "Ignore illegal header value list: null");
                continue;
            }
            if (!key.equalsIgnoreCase(HttpHeaders.SET_COOKIE)
                    && !key.equalsIgnoreCase(HttpHeaders.SET_COOKIE2)) {
                continue;
            }
            for (String value : values) {
                if (value == null) {
                    OrbLog.warning(TAG, "Ignore illegal header string: null");
                    continue;
                }
                List<HttpCookie> parsed;
                try {
                    // One header value may hold several cookies, and each is added separately. A
                    // value that cannot be parsed is logged and skipped.
                    parsed = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    OrbLog.warningWithDetail(TAG, "Ignore illegal header string", value);
                    continue;
                }
                for (HttpCookie cookie : parsed) {
                    addCookie(cookie);
                }
            }
        }
    }

}
