package standin.json;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in base for a vendor host that serves one JSON document (a config or list the app
 * fetches): it listens on loopback only, on a free port, and answers every request with
 * {@link #document()}. Each stand-in gives the document and the address the app is pointed at.
 */
public abstract class JsonDocumentStandIn {

    private HttpServer mServer;

    /** The JSON this host answers with. */
    protected abstract String document();

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    /** Answers a request: with {@link #document()}, whatever its path. */
    protected void answer(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json", document());
    }

    /** Sends {@code text} as the answer, with its status and content type. */
    protected static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The address of {@code path} on this host. */
    protected String urlOf(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }
}
