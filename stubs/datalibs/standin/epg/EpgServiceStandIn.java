/*
 * Binds a free loopback port chosen at start(), so uri() and stop() work only after start(); both
 * the server key and the certificate that clientContext() trusts come from the same encoded store
 * and password, and a grid request whose starttime does not parse or whose duration is not a
 * number is answered with 400.
 */
package standin.epg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the CSX EPG web service, an outside host. It listens on loopback only, over HTTPS
 * with its own self-signed certificate for 127.0.0.1 ({@link #clientContext()} trusts it), and
 * answers the program grid request: GET epg/grid?channels=HASH&starttime=yyyy-MM-ddTHH:mm:ssZ
 * &duration=SECONDS&ak=KEY. The reply is computed from the request and its own data: the channel
 * list it holds under the hash id ({@link #CHANNEL_HASH_ID} -> {@link #CHANNELS}), and for each of
 * those channels one program an hour, on the hour, over the asked span (channel 103 is not rated:
 * its programs carry no score). A wrong access key gets
 * 403, an unknown hash id 404. The client reaches it through its settings: Csx.uri() set to
 * {@link #uri()}, Csx.key() to {@link #KEY}, Csx.getChannelHashId() to the hash id.
 */
public class EpgServiceStandIn {

    public static final String KEY = "standin-access-key";
    public static final String CHANNEL_HASH_ID = "standin-channels-1";
    public static final List<String> CHANNELS = Arrays.asList("101", "102", "103");

    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final String STORE_PASSWORD = "standin";
    /** PKCS#12 store: an EC key and its self-signed certificate for CN=localhost, IP 127.0.0.1. */
    private static final String STORE =
            "MIIEEgIBAzCCA7wGCSqGSIb3DQEHAaCCA60EggOpMIIDpTCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBSlUxxx5InMxOj0IcZi+n7K2ONttwICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEOEV7JgSYYMi39R947YCV1IEUCz21iICOnXzjfFLb2mIMisPYLAicLfk3LSHJ+HHPdprm1sb5H9XZlTzqbwLz0FyXxh1bKiBbNPjwnY0Ufm3L9Cr14B1f6EzxeEv+S4GL/+FMUIwHQYJKoZIhvcNAQkUMRAeDgBzAHQAYQBuAGQAaQBuMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTcyNjE2NDY5NDMwggJxBgkqhkiG9w0BBwagggJiMIICXgIBADCCAlcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUvz9ce/LcBBq1dUxjq4QKNZ99gfgCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBB0p/ConMgb3PXyj4Y7kPQpgIIB4H1BkfAeS17MBWlWJdOZexJfAtbXAPOswyEtmmKjM/HDu93J0mHi3vqpWQCo38K0S1GDZNI8eP/Hgpip84WZ1vSIsvNV0DhT1IO+btBkzBWrP0JhX7qQWaTWVJ6+KKyi7a9qy6tvBrwzUCBXn5Zy9l6YLjsjjnwTiGuJJ8zeVMlG5DIckXS72mwNEyh8eVhkzcCplU2DxEeesz7Vmjh9BeZNU04NOpiAuKhnyxrCgKGU+1NvhP7dyc+C75eH5PfFaS9cJJZwBLV0HR6iV7ALFtGSxjXlcW8m1NjvBNZ7BU8abaX4SiKgW2F1YPqQ6z0iUl2HXU/EKSX/KMdVZIjiHGYdW1INtduzls/39ZvxJE+7za0AFxWHoMMm/DSkx9KOUE76ZrKFbUHjHOafCZa8fyLsVMg/fBqu5RM/8aKT3xAgJJCSYO4x72MtLEthru/vK45OLzwyAk6AacAN/jJ4qWPqufdVjplZxfJQWn5W8z4gzy73J6fNPDAIlHjD+8dtPW0nyDZUfPgqRlGeuaxAo2OFSqvbvArvIqBmb8xgpqLZ1MunL49PSz/TyC8vs0g2AYwquw+g3q0wZMpW4bbsinO3Ji3XFFFt2Ps5DA4d52Bh92e4mGbMNU5/v3uThCoPbTBNMDEwDQYJYIZIAWUDBAIBBQAEIBjqHU/t8RtYATraNXW84PydSVB2L8XW17pp+5mjmHpMBBQlmVxnlhg9+fH+zna+DvVRtwFZkwICJxA=";

    private final Map<String, List<String>> mChannelLists = new HashMap<String, List<String>>();
    private HttpsServer mServer;
    private SSLContext mServerContext;

    public EpgServiceStandIn() {
        mChannelLists.put(CHANNEL_HASH_ID, CHANNELS);
    }

    public void start() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(Base64.getDecoder().decode(STORE)), STORE_PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD.toCharArray());
        mServerContext = SSLContext.getInstance("TLS");
        mServerContext.init(kmf.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(mServerContext));
        mServer.createContext("/epg/grid", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                grid(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The base address of the service, ending with "/". */
    public String uri() {
        return "https://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** A TLS context that trusts this stand-in's certificate. */
    public SSLContext clientContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(Base64.getDecoder().decode(STORE)), STORE_PASSWORD.toCharArray());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", store.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    private void grid(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (!KEY.equals(query.get("ak"))) {
            reply(exchange, 403, "{}");
            return;
        }
        List<String> channels = mChannelLists.get(query.get("channels"));
        if (channels == null) {
            reply(exchange, 404, "{}");
            return;
        }
        try {
            long start = parse(query.get("starttime"));
            long end = start + Long.parseLong(query.get("duration")) * 1000L;
            JSONArray jChannels = new JSONArray();
            for (String channel : channels) {
                JSONArray airings = new JSONArray();
                // each program fills one hour, on the hour; the first is the one on air at start
                for (long t = start - (start % HOUR_MS); t < end; t += HOUR_MS) {
                    airings.put(airing(channel, t));
                }
                jChannels.put(new JSONObject().put("id", channel).put("airings", airings));
            }
            reply(exchange, 200, new JSONObject().put("channels", jChannels).toString());
        } catch (ParseException | NumberFormatException | JSONException e) {
            reply(exchange, 400, "{}");
        }
    }

    private static JSONObject airing(String channel, long time) throws JSONException {
        String hour = format(time, "HH:mm");
        return new JSONObject()
                .put("id", channel + "-" + (time / 1000))
                .put("title", "Channel " + channel + " at " + hour)
                .put("subtitle", format(time, "yyyy-MM-dd"))
                .putOpt("score", "103".equals(channel) ? null : String.valueOf(Integer.parseInt(channel) % 10))
                .put("synopsis", new JSONObject().put("short", "The " + hour + " program of channel " + channel))
                .put("starttime", format(time, "yyyy-MM-dd'T'HH:mm:ss'Z'"))
                .put("duration", 3600)
                .put("image_urls", new JSONObject().put("small", "https://127.0.0.1/img/" + channel + "/s.jpg"))
                .put("categories", new JSONArray().put(new JSONObject()
                        .put("category", new JSONObject().put("id", 1).put("value", "News"))));
    }

    private static String format(long time, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static long parse(String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text).getTime();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
