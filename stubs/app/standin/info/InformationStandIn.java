package standin.info;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's information (announcement) config, the information_conf_v2.json that
 * app.update.InformationConfig fetches, an outside host. It listens on loopback only and answers
 * every GET with one config: for the country {@link #COUNTRY}, on every OS version, the
 * announcement of version {@link #VERSION}, to be shown (force); the pages of the announcements are under {@link #pagesUrl()}
 * (which it does not serve). The app reaches it through {@code InformationConfig.CONFIG_URL} set to
 * {@link #url()}.
 */
public class InformationStandIn {

    public static final String COUNTRY = "gb";
    public static final long VERSION = 3;

    private HttpServer mServer;

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String config = "{\"base_url\":\"" + pagesUrl() + "\",\"countries\":[{\"country_code\":\"" + COUNTRY
                        + "\",\"osVersions\":[{\"minOsVersion\":0,\"version\":" + VERSION + ",\"force\":true}]}]}";
                byte[] body = config.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The address of the config. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/information/config/android/information_conf_v2.json";
    }

    /** The base address of the announcement pages the config names. */
    public String pagesUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/information/pages/";
    }
}
