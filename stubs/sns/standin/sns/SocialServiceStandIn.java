package standin.sns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's sign-in gateway and social (ugraph) service, outside hosts. It
 * listens on loopback only and answers from its own data:
 * <ul>
 * <li>{@code GET /signin/url?provider=P}: the URL of the sign-in page ({@code /signin/page}).</li>
 * <li>{@code GET /signin/page?provider=P}: the social network's sign-in, which lets the user in at
 * once: a redirect to the gateway's return address {@code /signin/done?sts=..} with a new sign-in
 * code.</li>
 * <li>{@code POST /signin/register} (form sts): a code it gave, once, gets a new user: its
 * {@code csx_id}, {@code session} and {@code provider}; any other code 400.</li>
 * <li>{@code GET /signin/registered?csx_id=..}, {@code POST /user/delete} (form csx_id).</li>
 * <li>{@code POST /ugraph?target=comment&command=create} (form post_id, comment) with a session it
 * gave in {@code X-CSX-Session}: the comment is kept ({@link #comments()}); without one 401.</li>
 * </ul>
 * The app reaches it through the settings (system properties) {@code csx.signin.url} and
 * {@code csx.ugraph.url}: {@link #baseUrl()}.
 */
public class SocialServiceStandIn {

    private HttpServer server;
    private int nextId = 1;
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<String[]> comments = new ArrayList<String[]>();

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The comments received so far, each {post id, text, csx id of its writer}. */
    public synchronized List<String[]> comments() {
        return new ArrayList<String[]>(comments);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(read(exchange.getRequestBody())));
        }
        if (path.equals("/signin/url")) {
            send(exchange, 200, "{\"url\":\"" + baseUrl() + "/signin/page?provider=" + params.get("provider") + "\"}");
        } else if (path.equals("/signin/page")) {
            String code = "sts-" + nextId++;
            codes.put(code, params.get("provider"));
            exchange.getResponseHeaders().add("Location", baseUrl() + "/signin/done?sts=" + code);
            send(exchange, 302, "");
        } else if (path.equals("/signin/done")) {
            send(exchange, 200, "<html><body>Signed in</body></html>");
        } else if (path.equals("/signin/register")) {
            String provider = codes.remove(params.get("sts"));
            if (provider == null) {
                send(exchange, 400, "{\"error\":\"invalid sts\"}");
                return;
            }
            String csxId = "csx-user-" + nextId;
            String session = "session-" + nextId++;
            users.put(csxId, provider);
            sessions.put(session, csxId);
            send(exchange, 200, "{\"csx_id\":\"" + csxId + "\",\"session\":\"" + session + "\",\"provider\":\"" + provider + "\"}");
        } else if (path.equals("/signin/registered")) {
            String provider = users.get(params.get("csx_id"));
            send(exchange, 200, provider == null ? "{\"registered\":false}"
                    : "{\"registered\":true,\"provider\":\"" + provider + "\"}");
        } else if (path.equals("/user/delete")) {
            users.remove(params.get("csx_id"));
            sessions.values().remove(params.get("csx_id"));
            send(exchange, 200, "{}");
        } else if (path.equals("/ugraph") && "comment".equals(params.get("target")) && "create".equals(params.get("command"))) {
            String csxId = sessions.get(exchange.getRequestHeaders().getFirst("X-CSX-Session"));
            if (csxId == null) {
                send(exchange, 401, "{\"error\":\"no session\"}");
                return;
            }
            comments.add(new String[] {params.get("post_id"), params.get("comment"), csxId});
            send(exchange, 200, "{\"comment_id\":\"comment-" + comments.size() + "\"}");
        } else {
            send(exchange, 404, "{}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
