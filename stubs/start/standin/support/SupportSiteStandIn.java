package standin.support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's support site, an outside host, with the agreement pages the app shows
 * (AboutSettingsUtils.getAgreementUrl). It listens on loopback only and holds, in English, the
 * end user licence agreement (eula), the privacy policy (pp) and both together (eulapp), each for
 * Japan (jp), for all other countries (default) and, for eula and eulapp, for the United States
 * (us), in the confirm and the content folder: {@code /5/app/policies/{folder}/{type}/{region}/{type}_en.htm},
 * one small HTML page each with its title. Any other path answers 404. The app reaches it through
 * {@code AboutSettingsUtils.SUPPORT_URL} set to {@link #url()}.
 */
public class SupportSiteStandIn {

    private static final String[][] TYPES = {
            {"eula", "End User License Agreement", "jp", "us", "default"},
            {"pp", "Privacy Policy", "jp", "default"},
            {"eulapp", "End User License Agreement and Privacy Policy", "jp", "us", "default"}};

    /** The pages it holds, by path. */
    private final Map<String, String> mPages = new HashMap<>();

    private HttpServer mServer;

    public SupportSiteStandIn() {
        for (String folder : new String[] {"confirm", "content"}) {
            for (String[] type : TYPES) {
                for (int i = 2; i < type.length; i++) {
                    mPages.put("/5/app/policies/" + folder + "/" + type[0] + "/" + type[i] + "/" + type[0] + "_en.htm",
                            "<!DOCTYPE html><html><head><title>" + type[1] + "</title></head><body><h1>" + type[1]
                                    + "</h1><p>Region: " + type[i] + ".</p></body></html>");
                }
            }
        }
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String page = mPages.get(exchange.getRequestURI().getPath());
                byte[] body = (page != null ? page : "Not Found").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", page != null ? "text/html; charset=utf-8" : "text/plain");
                exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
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

    /** The site's base address, which the agreement paths follow. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/5/app";
    }
}
