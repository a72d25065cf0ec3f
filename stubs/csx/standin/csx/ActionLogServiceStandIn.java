package standin.csx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the vendor's action log services, outside hosts: the config server the action log
 * client loads its configuration from, with its certificate, and the log endpoint it sends logs
 * to. It listens on loopback only and answers from the request and its own data:
 * <ul>
 * <li>{@code GET /certs/certificates}: its own self-signed certificate (PEM);</li>
 * <li>{@code GET /config/actionlog/config/metadata_list.json}: the metadata list of the
 * configuration file (url, SHA-256 digest, size, updated), signed with its key;</li>
 * <li>{@code GET /files/config.json}: the configuration: active, its log endpoint as the default
 * endpoint, the given action types mapped to log group "tvs", which dispatches after each log;</li>
 * <li>{@code POST /actionlog/tvs}: a JSON array of logs, kept when the {@code X-CSX-APIKEY}
 * header carries its API key, else refused with 403.</li>
 * </ul>
 * The client is pointed at it by the config base URL {@link #configBaseUrl()} and certificate URL
 * {@link #certificateUrl()} of its logger config.
 */
public class ActionLogServiceStandIn {

    private static final String CERTIFICATE = ""
            + "-----BEGIN CERTIFICATE-----\n"
            + "MIIDJzCCAg+gAwIBAgIUGJQ7rl09IsUhrROKh00aKbgFK4kwDQYJKoZIhvcNAQEL\n"
            + "BQAwIzEhMB8GA1UEAwwYYWN0aW9ubG9nLWNvbmZpZy1zdGFuZGluMB4XDTI2MTIx\n"
            + "NDE3MjE1OFoXDTQ2MTIwOTE3MjE1OFowIzEhMB8GA1UEAwwYYWN0aW9ubG9nLWNv\n"
            + "bmZpZy1zdGFuZGluMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAo81u\n"
            + "59IwQhyLZaIDz8mpjCo3fnOhGKRSietAIfu3YxrwgtmqbTJ+oVU60dZmZAW83vKe\n"
            + "RObF1+hdgB5XwcvS9FPlOQH0pWLBnmrvIczx8WkQdIKlxzUv7bo/9Hlr5612SV+z\n"
            + "YNXA06MkMdx8Iuyabhu4Y56M62tf15qSLv9FNchLHykGu6jio3blswXwrj7x60xJ\n"
            + "DdFjrR5Olof/dd+0j4tT5hkqT7bz2gWPx3wGvxSolngGjkrz3KGHFYQB6Oxg5bp/\n"
            + "hiDz2BJPMtghXgr1B3/IUaNKM94I1YQfGk0PCKbc1yPErhe/f/LUKCSwSdNjb6N9\n"
            + "AmHtr58a1FmA3Ae+2QIDAQABo1MwUTAdBgNVHQ4EFgQU6ZNxHykp5Wd9rg2tsVIL\n"
            + "g/0ynngwHwYDVR0jBBgwFoAU6ZNxHykp5Wd9rg2tsVILg/0ynngwDwYDVR0TAQH/\n"
            + "BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOCAQEART0lTNK/OcqGLE7ekWNUbO5jtUir\n"
            + "KhJYaXES6iJNCm0HkJIPn/T2vGIoLmu5sXsKhXAlAFCIjLvvH0Ry7iQzfRiggegr\n"
            + "cV63KsfKC6jHAEwjMu3NX3FRSnaFFiJsLrIhzIPVMTuhA7jakNifLVE5LssCWiY+\n"
            + "gdnVfCllCprreeyXU7SELvrj1XnXD9wkQrw1SXCt7IUZbr0uzJ1McvI9Oiij7KBT\n"
            + "/Jz72p49iNacHWQgZBTyYfnRQOmjv0+2q5mOXW5yuioMLo1g615KBFrbX+ZTE1y6\n"
            + "k9Hozu+359T4ciJ/34+Bbja47Z0vztYIqmENBgHZVmJayicCdmmc32Kg7w==\n"
            + "-----END CERTIFICATE-----\n";

    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCjzW7n0jBCHItlogPPyamMKjd+c6EYpFKJ60Ah+7djGvCC2aptMn6hVTrR1mZkBbze8p5E5sXX6F2AHlfBy9L0U+U5AfSlYsGeau8hzPHxaRB0gqXHNS/tuj/0eWvnrXZJX7Ng1cDToyQx3Hwi7JpuG7hjnozra1/XmpIu/0U1yEsfKQa7qOKjduWzBfCuPvHrTEkN0WOtHk6Wh/9137SPi1PmGSpPtvPaBY/HfAa/FKiWeAaOSvPcoYcVhAHo7GDlun+GIPPYEk8y2CFeCvUHf8hRo0oz3gjVhB8aTQ8IptzXI8SuF79/8tQoJLBJ02Nvo30CYe2vnxrUWYDcB77ZAgMBAAECggEAJM/v61B9APaaS1p4YdPP80yvkQ8adsfDNvS0Qo7n/XFZ+QZC+2x8MfTOFceJ1lPFyRMch56XevjhPoBTN53/iGJsYv3yBdMmcVxV5rJA84Cpro2IBTeKUHJpmh9JpVUB/uZvkUUoo0eIRF5pVY33/OPk8hp5UBUfAnzd+orq+nVvhHA4tQh0GNwpeuupA7nd2otvtRqCoSbsxQ7NC29HBREaVHgOJj5C7pvrqziTOVG4X6sXE+tznfeCdR5mq380lBrJHBx78VvAzQcNHQNt9mtsdpNsWPsMv9VbNEfWNhogWgqrktXDF983+bxHiLVSQ0kfM1JxDHdwzNKhEpk5ewKBgQDO3o6vVxM8brQFh6H6Au6zWUxhi6/3zkOS4WENW4VCl+dxSJfqn4u21BIzNR9YX6IgJoVbUChgm/WD1INzEbmmwQu3vptthUuMQQqSB3rW3nXndIJes9OCOgg2V2OwtfzaseyOz+VapyUoMY/IoULuLIq9xVAGSKvaUbgRpK1pPwKBgQDKtHQeEKgE2+mRs0iSYZoAHL2U66g591FPQev6XRd+SxpXIRvwpEOn8AtKcMto0tNBoMFRuGcv5xhpjJQRWYH3jfsW0FUOXE5/bBC8bsY54tQ1Aap+dd/2ui1w2rSx1Q+p3O01KfbzhMke2HJhi3h2timkUOHSJX4Ww7u+KHF55wKBgQCbF8RFtLSZRC33T16iv/wRvktDfqSo1p1Wy14l042vBY/hIJm0r3Th11Dlz1f2u4wjKn4knY4IECUbdwIuDQXw/R453c9NZvfi6QhxvuXbneEra/Ap7AwQwE1T4GS/IVG27Fn8H+VF97Yl0jKIKk6xnfdOm1WJwIYHIeksYRgZpQKBgAqJrQuvE/0ErbTMXDZ36nidBeILCjjROaHkLG9cjY8cOmdTKk+tSnMdkIizKm/tndvojoRAEOU1n1hFXaE1RQNolygNdo6Dj/Uh2hDhtV5nA18qEgH3AMijzx7xz7j6+ZB8ErzTzKnGOmpnGDMn/AA34hxPtB2no1FtpYHyOkv7AoGBALVeFyVL27TMrL3+72izXvZDoksHi3GXv81IeqpokyvcC9RchgEpA6w/JrHLL4PnZmoWx1migp8dXStkK7eG0Yba6JslhJh8rRU5pWMWq1lWJW87MTwFIQk9ExTzV0iPDuapssZ3aht/XtrsLX/iNqsKoLPCLe5+weQ06W+dhm5V";

    private final String mApiKey;
    private final int[] mActionTypes;
    private final List<JSONObject> mLogs = new ArrayList<>();
    private int mRefused;
    private int mMetadataRequests;
    private volatile boolean mTampered;
    private HttpServer mServer;

    public ActionLogServiceStandIn(String apiKey, int... actionTypes) {
        mApiKey = apiKey;
        mActionTypes = actionTypes;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    private String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String configBaseUrl() {
        return base() + "/config";
    }

    public String certificateUrl() {
        return base() + "/certs/certificates";
    }

    /**
     * When set, the metadata list it serves no longer matches its signature (its "updated" is changed
     * after signing), as a list altered on the way would.
     */
    public void setTampered(boolean tampered) {
        mTampered = tampered;
    }

    /** The number of metadata list requests answered. */
    public synchronized int metadataRequests() {
        return mMetadataRequests;
    }

    /** The number of log batches refused for a wrong API key. */
    public synchronized int refused() {
        return mRefused;
    }

    /** The logs accepted so far, in order. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(mLogs);
    }

    private String config() throws JSONException {
        JSONObject types = new JSONObject();
        for (int type : mActionTypes) {
            types.put(String.valueOf(type), "tvs");
        }
        return new JSONObject()
                .put("active", true)
                .put("endpoints", new JSONObject().put("default", base() + "/actionlog/"))
                .put("actionTypeToLogGroup", types)
                .put("logGroups", new JSONArray().put(new JSONObject()
                        .put("logGroupId", "tvs")
                        .put("dispatchSetting", new JSONObject().put("path", "tvs").put("triggerCount", 1))))
                .toString();
    }

    private String metadataList() throws JSONException, GeneralSecurityException {
        byte[] config = config().getBytes(StandardCharsets.UTF_8);
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(config)) {
            digest.append(String.format("%02x", b));
        }
        JSONArray list = new JSONArray().put(new JSONObject()
                .put("url", base() + "/files/config.json")
                .put("digest", digest.toString())
                .put("size", config.length)
                .put("updated", 1));
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(list.toString().getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        if (mTampered) {
            list.getJSONObject(0).put("updated", 2);
        }
        return new JSONObject().put("list", list).put("signature", signature).toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if (path.equals("/certs/certificates")) {
                body = CERTIFICATE;
            } else if (path.equals("/config/actionlog/config/metadata_list.json")) {
                body = metadataList();
                synchronized (this) {
                    mMetadataRequests++;
                }
            } else if (path.equals("/files/config.json")) {
                body = config();
            } else if (path.equals("/actionlog/tvs") && "POST".equals(exchange.getRequestMethod())) {
                if (!mApiKey.equals(exchange.getRequestHeaders().getFirst("X-CSX-APIKEY"))) {
                    synchronized (this) {
                        mRefused++;
                    }
                    status = 403;
                    body = "{\"error\":\"invalid api key\"}";
                } else {
                    JSONArray logs = new JSONArray(read(exchange.getRequestBody()));
                    synchronized (this) {
                        for (int i = 0; i < logs.length(); i++) {
                            mLogs.add(logs.getJSONObject(i));
                        }
                    }
                    body = "{\"accepted\":" + logs.length() + "}";
                }
            } else {
                status = 404;
                body = "{}";
            }
        } catch (JSONException | GeneralSecurityException e) {
            status = 400;
            body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
