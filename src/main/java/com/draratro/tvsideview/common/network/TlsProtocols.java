/*
 * Builds a single comma-separated string of TLS protocol names by trimming the brackets from
 * Arrays.toString, which gives "TLSv1.2, TLSv1.1, TLSv1".
 */
package com.draratro.tvsideview.common.network;

import java.util.Arrays;

/**
 * TLS protocol文字列
 *
 */
public final class TlsProtocols {

    private static final String[] PROTOCOLS = new String[] { "TLSv1.2", "TLSv1.1", "TLSv1" };

    private static String joinStrings(String[] strings) {
        String text = Arrays.toString(strings);
        return text.substring(1, text.length() - 1);
    }

    public static String getProtocols() {
        return joinStrings(PROTOCOLS);
    }
}
