/*
 * Sends each request as an HTTP POST of its SOAP document, with a SOAPAction header naming the
 * operation, and gives the reply body to the matching response type. url and timeout are fixed
 * when the client is built, so calls share no changing state and need no set order. A non-200
 * answer goes through toException, which reads the fault and picks an exception subclass from its
 * error code.
 */
package jp.co.prirolix.ka.kds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import jp.co.prirolix.util.Log;

/**
 * SOAP client of the key distribution server (KDS). Each call posts one request and returns the
 * parsed reply; a SOAP fault becomes the matching KdsServerException, a transport failure a
 * SocketException.
 *
 * The server's URL is the property {@link #PROP_URL} of the configuration given (the asset
 * ka.conf), else the setting {@link #URL_SETTING} (a system property). With neither there is no
 * server, and every call fails.
 */
public class KdsClient {

    private static final String TAG = KdsClient.class.getSimpleName();

    public static final String PROP_URL = "kds.url";

    public static final String URL_SETTING = "ka.kds.url";

    private static final String PROP_TIMEOUT = "kds.timeout";

    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private final String url;

    private final int timeout;

    public KdsClient(Properties prop) {
        // The configuration's property wins over the system property; if both are missing, url
        // stays null and post throws before opening any connection.
        this.url = prop.getProperty(PROP_URL, System.getProperty(URL_SETTING));
        int t = DEFAULT_TIMEOUT_MS;
        try {
            // A missing or non-numeric value leaves 30000 ms, which is then used as both the
            // connect timeout and the read timeout.
            t = Integer.parseInt(prop.getProperty(PROP_TIMEOUT, String.valueOf(DEFAULT_TIMEOUT_MS)));
        } catch (NumberFormatException e) {
            // the default stands
        }
        this.timeout = t;
    }

    public FetchKeyResponse fetchKey(FetchKeyRequest request) throws SocketException, KdsServerException {
        return new FetchKeyResponse(post(request));
    }

    public FetchSrmResponse fetchSrm(FetchSrmRequest request) throws SocketException, KdsServerException {
        return new FetchSrmResponse(post(request));
    }

    public FetchProductExtensionResponse fetchProductExtension(FetchProductExtensionRequest request)
            throws SocketException, KdsServerException {
        return new FetchProductExtensionResponse(post(request));
    }

    public GetUtcTimeResponse getUtcTime(GetUtcTimeRequest request) throws SocketException, KdsServerException {
        return new GetUtcTimeResponse(post(request));
    }

    /**
     * @return the reply document of a successful call.
     */
    private String post(KdsRequest request) throws SocketException, KdsServerException {
        if (url == null) {
            throw new SocketException("no key server configured");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The header is the namespace, '#', and the operation name, so for example
            // urn:kds#getUtcTime for an operation named getUtcTime.
            conn.setRequestProperty("SOAPAction", KdsRequest.NAMESPACE + "#" + request.getOperation());
            byte[] body = request.toXml().getBytes(StandardCharsets.UTF_8);
            // The length is the count of UTF-8 bytes, not characters, so a two-byte character adds
            // 2 to the Content-Length sent.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int code = conn.getResponseCode();
            // Codes from 400 up deliver their body through the error stream, which can be null;
            // the reply is then empty and toException gets "".
            InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String reply = is == null ? "" : read(is);
            // Only 200 counts as success, so a 204 or a 3xx answer also ends in toException.
            if (code == HttpURLConnection.HTTP_OK) {
                return reply;
            }
            Log.w(TAG, "KDS answered " + code + " to " + request.getOperation());
            throw toException(reply, code);
        } catch (SocketException e) {
            throw e;
        } catch (IOException e) {
            SocketException se = new SocketException(e.getMessage());
            se.initCause(e);
            throw se;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static KdsServerException toException(String reply, int code) {
        KdsErrResponse err;
        try {
            // If KdsErrResponse throws a RuntimeException on the reply, the result is a plain
            // KdsServerException whose message is "HTTP " and the code, with the parse error as
            // cause.
            err = new KdsErrResponse(reply);
        } catch (RuntimeException e) {
            return new KdsServerException("HTTP " + code, e);
        }
        // A reply with no error code is treated as UNKNOWN, which the default branch reports by
        // its name.
        KdsErrResponse.ErrCode errCode = err.getErrCode() != null ? err.getErrCode() : KdsErrResponse.ErrCode.UNKNOWN;
        switch (errCode) {
        case UNDER_MAINTENANCE:
            return new UnderMaintenanceException(errCode.name());
        case SERVER_BUSY_ERROR:
            return new ServerBusyException(errCode.name());
        case KEY_NOT_FOUND_ERROR:
            return new KeyNotFoundException(errCode.name());
        default:
            return new KdsServerException(errCode.name());
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        // The bytes are decoded only after the whole body is buffered, so a multi-byte character
        // split across two reads stays intact.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
