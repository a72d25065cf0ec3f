package standin.ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's top picks ad list (the ad_Android.json that ConfigFetcher fetches),
 * an outside host. It listens on loopback only and answers every GET with one list: a banner of
 * the ad network (type "adgen", ad-type "banner") under the location id {@link #TOP_AD_ID} at the
 * head of the top tab and of the genre tab of the metadata stand-in's "Popular" video service
 * ({@link #POPULAR_SERVICE_ID}), and no section or ranking ads. The app reaches it through
 * {@code ConfigFetcher.AD_URL} set to {@link #url()}.
 */
public class TopPicksAdStandIn {

    public static final String TOP_AD_ID = "standin-top-ad";

    /** The video service of the "Popular" tab of standin.csx.DradaTecServiceStandIn. */
    public static final String POPULAR_SERVICE_ID = "service://standin/vod?type=popular";

    private static final String TOP_AD = "{\"adid\":\"" + TOP_AD_ID + "\",\"type\":\"adgen\",\"ad-type\":\"banner\"}";

    private static final String AD_LIST = "{\"top\":{\"top-ad\":" + TOP_AD + "},\"genre\":[{\"id\":\""
            + POPULAR_SERVICE_ID + "\",\"top-ad\":" + TOP_AD + "}]}";

    private HttpServer mServer;

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = AD_LIST.getBytes(StandardCharsets.UTF_8);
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

    /** The address of the ad list. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/companion/toppicks/ad_Android.json";
    }
}
