/*
 * Groups static helpers that take an HttpURLConnection with a header map, a multi-value header map
 * or a body string, together with a debug flag, an API name and a timestamp pattern.
 */
package app.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpRequestWriter {
    public static final boolean DEBUG = false;

    public static final String API_NAME = "SG25_API";

    /**
     * In SimpleDateFormat patterns, quoted T and Z are literal text, so a value formatted with
     * this pattern carries no real zone offset.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static void writeHeaders(HttpURLConnection httpConn, Map<String, String> headers) throws IOException {
    }

    public static void writeMultiValueHeaders(HttpURLConnection httpConn, Map<String, List<String>> headers)
            throws IOException {
    }

    public static void writeBody(HttpURLConnection httpConn, String body) throws IOException {
    }

    public static void logMessage(String message) {
    }
}
