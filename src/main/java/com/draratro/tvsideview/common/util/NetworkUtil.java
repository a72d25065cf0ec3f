/*
 * Answers connectivity questions for the app: URL scheme checks and repair, whether the active
 * network is connected or uses a given transport, and whether the app's Wi-Fi interface manager
 * allows Wi-Fi or mobile use. It also offers a one-shot HTTP response-code probe. Everything is
 * static and stateless. The Android checks fetch ConnectivityManager or WifiManager from the
 * passed Context on each call.
 */
package com.draratro.tvsideview.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.util.Strings;
import debugcheck.DebugBuildChecker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetworkUtil {

    public static final String TAG = "NetworkUtil";

    public enum NetworkType {

        WIFI(ConnectivityManager.TYPE_WIFI),
        MOBILE(ConnectivityManager.TYPE_MOBILE),
        /**
         * No real connectivity type uses Integer.MIN_VALUE, so OTHER only comes back through the
         * fallback in from(int).
         */
        OTHER(Integer.MIN_VALUE);

        public final int typeCode;

        public static NetworkType from(NetworkInfo networkInfo) {
            if (networkInfo == null) {
                throw new IllegalArgumentException("Null input is not allowed");
            }
            return from(networkInfo.getType());
        }

        /**
         * Scans the constants in order; any code other than those of WIFI and MOBILE gives OTHER.
         */
        public static NetworkType from(int typeCode) {
            for (NetworkType networkType : NetworkType.values()) {
                if (networkType.typeCode == typeCode) {
                    return networkType;
                }
            }
            return OTHER;
        }

        NetworkType(int typeCode) {
            this.typeCode = typeCode;
        }

        public static NetworkType[] getAll() {
            return new NetworkType[]{WIFI, MOBILE, OTHER};
        }
    }

    public static boolean isFileUrl(final String url) {
        return url != null && url.startsWith("file://");
    }

    public static boolean isHttpUrl(final String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Only checks that the Wi-Fi Direct MAC address is non-empty; a null device throws
     * NullPointerException.
     */
    public static boolean hasRecordAddress(DeviceRecord device) {
        return !TextUtils.isEmpty(device.getWifiDirectMacAddress());
    }

    /**
     * Reachable means the app allows Wi-Fi and the record says Wi-Fi was used with it before; no
     * probe is sent.
     */
    public static boolean isRecordReachable(Context context, DeviceRecord device) {
        return isWifiAllowed(context) && device.isWifiEverUsed();
    }

    public static boolean isConnected(Context cx) {
        if (cx == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        NetworkInfo ni = ((ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static boolean isMobileConnected(Context cx) {
        if (cx == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
               activeNetwork.isConnected() &&
               activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE &&
               activeNetwork.isConnected();
    }

    public static boolean isWifiAllowed(Context cx) {
        if (cx == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        // The cast throws ClassCastException if the application object is not a
        // TvSideViewApplication.
        TvSideViewApplication app = (TvSideViewApplication) cx.getApplicationContext();
        return app.getWifiInterfaceManager().isWifiAllowed();
    }

    public static boolean isMobileAllowed(Context cx) {
        if (cx == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        TvSideViewApplication app = (TvSideViewApplication) cx.getApplicationContext();
        return app.getWifiInterfaceManager().isMobileAllowed();
    }

    /**
     * Timeouts are in milliseconds, and zero means no limit. A malformed urlStr throws
     * MalformedURLException before anything opens. The finally block disconnects even when
     * getResponseCode throws.
     */
    public static int getHttpResponseCode(String urlStr, int connectTimeout, int readTimeout) throws IOException, SocketTimeoutException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            return conn.getResponseCode();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Fix url that is using uppercase in scheme,
     * and complete missing slashes after an http or https scheme.
     */
    public static String normalizeUrl(String url) {
        // With no colon, schemeEnd is -1 and the loop is skipped.
        int schemeEnd = url.indexOf(':');
        // Despite its name, this stays true only while every scheme letter seen is lowercase. A
        // non-letter ends the loop early, so a scheme that contains one is never lowercased.
        boolean foundUpper = true;
        for (int i = 0; i < schemeEnd; i++) {
            char ch = url.charAt(i);
            if (!Character.isLetter(ch)) {
                break;
            }
            foundUpper &= Character.isLowerCase(ch);
            if (i == schemeEnd - 1 && !foundUpper) {
                url = Strings.toLowerCaseEngCheck(url.substring(0, schemeEnd)) + url.substring(schemeEnd);
            }
        }

        if (isHttpUrl(url)) {
            return url;
        } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
            return url;
        } else if (!url.startsWith("http:/") && !url.startsWith("https:/")) {
            return url.replaceFirst(":", "://");
        } else {
            return url.replaceFirst("/", "//");
        }
    }

    public static boolean isWifiAvailable(Context cx) {
        WifiManager wifiManager = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
        // isWifiEnabled reports the radio state, so Wi-Fi counts as available even when it is not
        // connected.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            return true;
        }
        // On debuggable builds an Ethernet connection also counts
        if (DebugBuildChecker.isDebuggable(cx)) {
            return hasNetworkTransport(cx, NetworkCapabilities.TRANSPORT_ETHERNET);
        }
        return false;
    }

    public static boolean hasNetworkTransport(Context cx, int... transportTypes) {
        if (cx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return hasActiveTransport(cm, transportTypes);
    }

    /**
     * Looks only at the active network and returns true if it has any of the given transports; an
     * empty list gives false.
     */
    public static boolean hasActiveTransport(ConnectivityManager cm, int... transportTypes) {
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        for (int transportType : transportTypes) {
            if (capabilities.hasTransport(transportType)) {
                return true;
            }
        }
        return false;
    }
}
