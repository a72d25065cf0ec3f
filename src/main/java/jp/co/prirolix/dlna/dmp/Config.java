/*
 * Loads player settings from a properties file once, at construction, and exposes them through
 * package-private getters. The settings are a connect timeout, a stalled timeout, a retry count, a
 * retry interval and a numbered list of vendor profile names. Each numeric value is parsed and
 * range-checked by its own helper. A value that is missing, not a number or out of range falls
 * back to its default. All results go into final fields, so a Config never changes after it is
 * built.
 */
package jp.co.prirolix.dlna.dmp;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.co.prirolix.util.Log;

class Config {
    private static final String TAG = "PlayerConfig";

    private static final String TIMEOUT_CONNECT = "player.timeout.connect";

    private static final int DEFAULT_TIMEOUT_CONNECT = 30;

    private static final String TIMEOUT_STALLED = "player.timeout.stalled";

    private static final int DEFAULT_TIMEOUT_STALLED = 30;

    private static final String VENDOR_DEF_PN_PREFIX = "protocolmatching.vendor_profileName_";

    /**
     * Timeouts must lie between MIN_TIMEOUT and MAX_TIMEOUT inclusive. For example, a configured
     * 20 or 200 yields the default 30.
     */
    private static final int MIN_TIMEOUT = 30;

    private static final int MAX_TIMEOUT = 180;

    private static final String RETRY_COUNT = "player.retry.count";

    private static final int DEFAULT_RETRY_COUNT = 5;

    private static final String RETRY_INTERVAL = "player.retry.interval";

    private static final int DEFAULT_RETRY_INTERVAL = 2000;

    private static final int MAX_RETRIES = 10;

    private static final int MAX_RETRY_INTERVAL = 10000;

    private final int mTimeoutConnect;
    private final int mTimeoutStalled;
    private final List<String> mVendorPNList;
    private final int mRetryCount;
    private final int mRetryInterval;

    Config(final String path) throws IOException {
        final Properties propConf = new Properties();

        // The stream is closed in finally, so the file handle is released even when load throws
        // IOException. A missing file makes the constructor throw before any field is set.
        final FileInputStream in = new FileInputStream(path);
        try {
            propConf.load(in);
        } finally {
            in.close();
        }

        mTimeoutConnect = getTimeout(propConf, TIMEOUT_CONNECT,
                DEFAULT_TIMEOUT_CONNECT);
        mTimeoutStalled = getTimeout(propConf, TIMEOUT_STALLED,
                DEFAULT_TIMEOUT_STALLED);
        mVendorPNList = genStringList(propConf, VENDOR_DEF_PN_PREFIX);
        mRetryCount = getRetryCount(propConf);
        mRetryInterval = getRetryInterval(propConf);
    }

    int getTimeoutConnect() {
        return mTimeoutConnect;
    }

    int getTimeoutStalled() {
        return mTimeoutStalled;
    }

    List<String> getVendorPNList() {
        return mVendorPNList;
    }

    int getRetryCount() {
        return mRetryCount;
    }

    int getRetryInterval() {
        return mRetryInterval;
    }

    private static int getTimeout(final Properties prop, final String key,
            final int defaultTimeout) {
        int ret = defaultTimeout;
        final String timeStr = prop.getProperty(key);

        // Non-numeric text such as "abc" and out-of-range numbers both leave ret at the default.
        // Unlike the retry helpers, this helper writes no log.
        if (timeStr != null) {
            try {
                final int time = Integer.parseInt(timeStr);

                if (MIN_TIMEOUT <= time && time <= MAX_TIMEOUT) {
                    ret = time;
                }
            } catch (NumberFormatException e) {
            }
        }

        return ret;
    }

    private static List<String> genStringList(final Properties prop,
            final String prefix) {
        final List<String> ret = new ArrayList<String>();
        int index = 0;

        // Reads prefix0, prefix1 and so on in order, and stops at the first missing index. With
        // keys _0, _1 and _3 present, only _0 and _1 are collected. If _0 is absent, the list is
        // empty.
        while (true) {
            final String value = prop.getProperty(prefix + String.valueOf(index));

            if (value == null) {
                break;
            }

            ret.add(value);
            index++;
        }

        return ret;
    }

    private static int getRetryCount(final Properties prop) {
        final String str = prop.getProperty(RETRY_COUNT);

        if (str != null) {
            try {
                final int count = Integer.parseInt(str);

                // Both 0 and MAX_RETRIES itself are accepted. For example, 11 or -1 falls back to
                // 5.
                if (count >= 0 && count <= MAX_RETRIES) {
                    return count;
                }
            } catch (NumberFormatException e) {
                // no operation
            }
        }

        // Also reached when the key is absent, so a missing setting is logged as invalid too.
        Log.d(TAG, "[" + RETRY_COUNT + "] is invalid. "
                + "use default value.");
        return DEFAULT_RETRY_COUNT;
    }

    private static int getRetryInterval(final Properties prop) {
        final String str = prop.getProperty(RETRY_INTERVAL);

        if (str != null) {
            try {
                final int interval = Integer.parseInt(str);

                // Accepts 0 through MAX_RETRY_INTERVAL inclusive. For example, 15000 falls back to
                // 2000.
                if (interval >= 0 && interval <= MAX_RETRY_INTERVAL) {
                    return interval;
                }
            } catch (NumberFormatException e) {
                // no operation
            }
        }

        Log.d(TAG, "[" + RETRY_INTERVAL + "] is invalid. "
                + "use default value.");
        return DEFAULT_RETRY_INTERVAL;
    }
}
