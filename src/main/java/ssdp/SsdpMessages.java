/*
 * Builds the M-SEARCH request datagram and parses the text of SSDP replies and notifications.
 * parseHeaders turns a message into lower-case header names mapped to trimmed values, and
 * getHeader looks one up in any case. parseMaxAge and parseUuid extract the expiry seconds and the
 * device id that the searcher needs. Failed parses return -1, null or an empty map instead of
 * throwing.
 */
package ssdp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SsdpMessages {
    public static final String TAG = "e";

    /**
     * Fixed request line plus HOST and MAN headers shared by every search; MX and ST follow per
     * request.
     */
    public static final String SEARCH_HEADER = ""
            + "M-SEARCH * HTTP/1.1" + "\r\n"
            + String.format("HOST: %s:%d" + "\r\n", "239.255.255.250", 1900)
            + "MAN: \"ssdp:discover\"" + "\r\n";

    public static byte[] buildSearchRequest(int mx, String searchTarget) throws UnsupportedEncodingException {
        // With mx 2 and target ssdp:all, the message ends with "MX: 2", "ST: ssdp:all" and the
        // blank line that closes the headers.
        String message = SEARCH_HEADER
                + "MX: " + mx + "\r\n"
                + "ST: " + searchTarget + "\r\n"
                + "\r\n";
        SsdpLogger.verbose("message: " + message);

        return message.getBytes("UTF-8");
    }

    public static String getHeader(Map<String, List<String>> headers, String key) {
        // Matches names ignoring case and returns the first value when a header was repeated; an
        // absent header gives null.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public static int parseMaxAge(String cacheControl) {
        final String maxAge = "max-age=";
        // The prefix test ignores case but nothing is trimmed: "max-age=1800" gives 1800, while
        // "no-cache" or "max-age = 1800" give -1.
        if (cacheControl == null || !cacheControl.toLowerCase(Locale.US).startsWith(maxAge)) {
            return -1;
        }
        String value = cacheControl.substring(maxAge.length());

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // A non-numeric remainder such as "max-age=abc" is logged and also yields -1.
            SsdpLogger.warn("Number format exception: " + cacheControl);
        }
        return -1;
    }

    public static String parseUuid(String usn) {
        final String uuid = "uuid:";
        if (usn == null || !usn.toLowerCase(Locale.US).startsWith(uuid)) {
            return null;
        }

        // The returned id keeps its "uuid:" prefix and drops any "::" suffix, so
        // "uuid:abc::upnp:rootdevice" gives "uuid:abc".
        String[] tokens = usn.split("::");
        if (tokens == null || tokens.length == 0) {
            return null;
        }

        return tokens[0];
    }

    public static Map<String, List<String>> parseHeaders(String data) {
        if (data == null) {
            return null;
        }

        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        int start = data.indexOf("\r\n");
        int end = data.indexOf("\r\n" + "\r\n");
        String key = null;
        StringBuilder sb = new StringBuilder();

        // Headers lie between the end of the start line and the first blank line; without both
        // markers, or with nothing between them, an empty map is returned.
        if (start < 0 || end < 0 || end < start + "\r\n".length()) {
            return headers;
        }

        for (String line : data.substring(start + "\r\n".length(), end).split("\r\n")) {
            // Lines starting with whitespace continue the previous header value
            if (key != null
                    && (line.startsWith(" ") || line.startsWith("\t"))) {
                // Continuation lines are joined with their CRLF kept, and the whole value is
                // trimmed later.
                sb.append("\r\n").append(line);
                continue;
            } else if (key != null) {
                addHeader(key, sb.toString(), headers);
                sb.setLength(0);
                key = null;
            }

            // A continuation line with no open header, such as one after an invalid line, is
            // dropped.
            if (line.startsWith(" ") || line.startsWith("\t")) {
                continue;
            }

            int index = line.indexOf(":");
            // A missing colon, or a colon at position 0, leaves no header name.
            if (index <= 0) {
                SsdpLogger.debug(TAG, "Ignore invalid line - " + line);
                continue;
            }
            // Names are lower-cased here, so repeats of a header in any case share one list.
            key = line.substring(0, index).toLowerCase(Locale.US);
            sb.append(line.substring(index + 1));
        }

        // Flushes the last header, which no following line has closed.
        if (key != null) {
            addHeader(key, sb.toString(), headers);
        }

        return headers;
    }

    public static void addHeader(String key, String value, Map<String, List<String>> headers) {
        List<String> values = headers.get(key);

        if (values == null) {
            values = new ArrayList<String>();
            headers.put(key, values);
        }
        values.add(value.trim());
    }
}
