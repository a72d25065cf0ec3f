package com.draratro.scalar.devicefinder;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

final class MessageProcessor {

    /**
     * Shared request head; only the MX and ST lines differ from one request to the next.
     */
    private static final String FIXED_MESSAGE = "M-SEARCH * HTTP/1.1\r\n"
            + String.format("HOST: %s:%d\r\n", SsdpIO.ADDR, SsdpIO.PORT)
            + String.format("MAN: \"ssdp:discover\"\r\n");

    private MessageProcessor() {
    }

    static byte[] createMessage(int mx, String st) throws UnsupportedEncodingException {
        // For example, mx 2 and st "ssdp:all" append "MX: 2\r\nST: ssdp:all\r\n\r\n"; the empty
        // line ends the headers.
        final String message = FIXED_MESSAGE + "MX: " + mx + "\r\n" + "ST: " + st + "\r\n\r\n";

        DFLogger.v("message: " + message);
        return message.getBytes("UTF-8");
    }

    /**
     * Find the value of a specified header key. <br>
     * <Multiple resluts case> <u>Returns the first one</u> <br>
     * NOTE: If the key is not found as given, it is also searched in upper camel case.
     * 
     * @return The first value of a header key starting with specified values. returns null if the key does not exist.
     */
    static String findValue(String message, String key) {
        String value = null;

        if (!message.contains(key)) {
            // A second try with only the first letter upper-case, so "LOCATION" becomes "Location"
            // and "CACHE-CONTROL" becomes "Cache-control".
            key = toUcc(key);

            if (!message.contains(key)) {
                /* probably, this is not HTTP packet */
                return value;
            }
        }

        // The colon is matched too, so "NT:" does not match inside "NTS:".
        String target = key.endsWith(":") ? key : key + ":";
        int index = message.indexOf(target);
        int head = index == -1 ? -1 : index + target.length();
        // The value runs up to the next CRLF, so a header on the last line with no CRLF yields
        // null.
        int tail = message.indexOf("\r\n", head);

        if (head != -1 && tail != -1) {
            final String ret = message.substring(head, tail);
            if (ret != null) {
                value = ret.trim();
            }
        }

        return value;
    }

    /** Convert to Upper Camel Case */
    static String toUcc(String srcKey) {
        if (srcKey == null || srcKey.length() < 2) {
            return null;
        }

        String head = srcKey.substring(0, 1).toUpperCase(Locale.US);
        String tail = srcKey.substring(1).toLowerCase(Locale.US);
        return head + tail;
    }

    static int findMaxAgeFromCacheControl(String cc) {
        int maxage = -1;

        if (cc != null && cc.startsWith("max-age=")) {
            // For example, "max-age=1800" gives 1800. Anything else, including extra directives
            // after the number, gives -1.
            String target = cc.substring(8);/* length of "max-age=" is 8 */
            try {
                maxage = Integer.parseInt(target);
            } catch (NumberFormatException e) {
                DFLogger.w("Number format exception: " + cc);
            }
        }

        return maxage;
    }

    static String findUuidFromUSN(String usn) {
        String uuid = null;

        if (usn != null && usn.startsWith("uuid:")) {
            // For example, "uuid:abc::urn:x" gives "uuid:abc". A USN with no "::" is returned
            // whole.
            final String[] split = usn.split("::");
            if (split != null && split.length != 0) {
                uuid = split[0];
            }
        }
        return uuid;
    }
}
