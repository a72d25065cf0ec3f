package standin.scalar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a TV on the home network that speaks the web API (an outside host, not rebuilt).
 * It listens on loopback only: it answers SSDP M-SEARCH requests on a UDP port, serves its device
 * description over HTTP, and answers the JSON-RPC calls the client makes to its "system" and
 * "accessControl" services from the request and its own state (power, the PIN it shows, the
 * registered clients). While it runs, the settings {@link #SEARCH_ADDRESS_SETTING} (where the
 * discovery sends M-SEARCH) and {@link #LOCATION_SETTING} (its description URL) point at it.
 */
public class TvStandIn {

    /** The setting of the SSDP searcher: where M-SEARCH requests go ("host:port"). */
    public static final String SEARCH_ADDRESS_SETTING = "ssdp.search.address";
    /** The setting that holds the description URL of the running stand-in. */
    public static final String LOCATION_SETTING = "scalar.tv.location";

    public static final String UDN = "uuid:00000000-0000-1000-8000-standintv001";
    public static final String FRIENDLY_NAME = "Stand-in TV";
    public static final String MODEL = "STANDIN-TV1";

    private final Map<String, String> mRegistered = new HashMap<String, String>();
    private final String mPin = "4321";
    private boolean mPowerOn = true;
    private HttpServer mHttp;
    private DatagramSocket mSsdp;

    /** Starts the HTTP and SSDP listeners on free loopback ports and publishes the settings. */
    public synchronized void start() throws IOException {
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        mHttp = HttpServer.create(new InetSocketAddress(loopback, 0), 8);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mHttp.start();
        mSsdp = new DatagramSocket(0, loopback);
        final Thread ssdp = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        }, "TvStandIn-ssdp");
        ssdp.setDaemon(true);
        ssdp.start();
        System.setProperty(SEARCH_ADDRESS_SETTING, loopback.getHostAddress() + ":" + mSsdp.getLocalPort());
        System.setProperty(LOCATION_SETTING, location());
    }

    public synchronized void stop() {
        System.clearProperty(SEARCH_ADDRESS_SETTING);
        System.clearProperty(LOCATION_SETTING);
        if (mSsdp != null) {
            mSsdp.close();
        }
        if (mHttp != null) {
            mHttp.stop(0);
        }
    }

    /** The PIN the TV shows on its screen while a client registers. */
    public String getPin() {
        return mPin;
    }

    public synchronized boolean isRegistered(String clientId) {
        return mRegistered.containsKey(clientId);
    }

    private String httpBase() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mHttp.getAddress().getPort();
    }

    public String location() {
        return httpBase() + "/dd.xml";
    }

    /** The base URL of the web API services, as the description gives it. */
    public String baseUrl() {
        return httpBase() + "/webapi";
    }

    private void answerSearches() {
        final byte[] buf = new byte[2048];
        while (!mSsdp.isClosed()) {
            try {
                final DatagramPacket in = new DatagramPacket(buf, buf.length);
                mSsdp.receive(in);
                final String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!request.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = "upnp:rootdevice";
                for (String line : request.split("\r\n")) {
                    if (line.regionMatches(true, 0, "ST:", 0, 3)) {
                        final String asked = line.substring(3).trim();
                        if (!asked.equals("ssdp:all")) {
                            st = asked;
                        }
                    }
                }
                final String answer = "HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + location() + "\r\n"
                        + "SERVER: Linux/4.0 UPnP/1.0 StandIn/1.0\r\n"
                        + "ST: " + st + "\r\n"
                        + "USN: " + UDN + "::" + st + "\r\n"
                        + "\r\n";
                final byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                mSsdp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/dd.xml")) {
            send(exchange, 200, "text/xml", description());
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith("/webapi/")) {
            send(exchange, 404, "text/plain", "");
            return;
        }
        final String service = path.substring("/webapi/".length());
        try {
            final JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            final String method = request.getString("method");
            final JSONArray params = request.optJSONArray("params");
            final JSONObject response = new JSONObject();
            response.put("id", request.get("id"));
            final int status = call(exchange, service, method, params == null ? new JSONArray() : params, response);
            send(exchange, status, "application/json", status == 200 ? response.toString() : "");
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", "");
        }
    }

    /** Answers one call into response; returns the HTTP status. */
    private synchronized int call(HttpExchange exchange, String service, String method, JSONArray params,
            JSONObject response) throws JSONException {
        if (service.equals("accessControl") && method.equals("actRegister")) {
            return actRegister(exchange, params, response);
        }
        if (service.equals("system")) {
            if (method.equals("getSystemInformation")) {
                final JSONObject info = new JSONObject();
                info.put("product", "TV");
                info.put("region", "XX");
                info.put("language", "eng");
                info.put("model", MODEL);
                info.put("serial", "0000001");
                info.put("macAddr", "02:00:00:00:00:01");
                info.put("name", FRIENDLY_NAME);
                info.put("generation", "1.0.0");
                response.put("result", new JSONArray().put(info));
                return 200;
            }
            if (method.equals("getPowerStatus")) {
                response.put("result", new JSONArray().put(new JSONObject().put("status", mPowerOn ? "active" : "standby")));
                return 200;
            }
            if (method.equals("setPowerStatus")) {
                if (!isAuthorized(exchange)) {
                    return 403;
                }
                mPowerOn = params.getJSONObject(0).getBoolean("status");
                response.put("result", new JSONArray());
                return 200;
            }
        }
        response.put("error", new JSONArray().put(12).put(method));
        return 200;
    }

    /**
     * actRegister: without the PIN the TV shows it and refuses (401); with "Authorization: Basic"
     * of ":" and the PIN it registers the client and hands out the auth cookie.
     */
    private int actRegister(HttpExchange exchange, JSONArray params, JSONObject response) throws JSONException {
        final String clientId = params.getJSONObject(0).getString("clientid");
        final String expected = "Basic " + Base64.getEncoder().encodeToString((":" + mPin).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return 401;
        }
        final String token = UUID.randomUUID().toString();
        mRegistered.put(clientId, token);
        exchange.getResponseHeaders().add("Set-Cookie", "auth=" + token + "; Path=/; Max-Age=1209600");
        response.put("result", new JSONArray());
        return 200;
    }

    private boolean isAuthorized(HttpExchange exchange) {
        final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return false;
        }
        for (String token : mRegistered.values()) {
            if (cookie.contains("auth=" + token)) {
                return true;
            }
        }
        return false;
    }

    private String description() {
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device>"
                + "<deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
                + "<friendlyName>" + FRIENDLY_NAME + "</friendlyName>"
                + "<modelName>" + MODEL + "</modelName>"
                + "<UDN>" + UDN + "</UDN>"
                + "<X_ScalarWebAPI_DeviceInfo>"
                + "<X_ScalarWebAPI_Version>1.0</X_ScalarWebAPI_Version>"
                + "<X_ScalarWebAPI_BaseURL>" + baseUrl() + "</X_ScalarWebAPI_BaseURL>"
                + "<X_ScalarWebAPI_ServiceList>"
                + "<X_ScalarWebAPI_ServiceType>system</X_ScalarWebAPI_ServiceType>"
                + "<X_ScalarWebAPI_ServiceType>accessControl</X_ScalarWebAPI_ServiceType>"
                + "</X_ScalarWebAPI_ServiceList>"
                + "</X_ScalarWebAPI_DeviceInfo>"
                + "</device></root>";
    }

    private static String read(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
