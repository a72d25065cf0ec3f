package standin.kds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the key distribution server (KDS), a licence server and an outside host. It
 * listens on loopback only and refuses every request: each SOAP call is answered with HTTP 500 and
 * a SOAP fault whose faultstring is PRODUCT_UNREGISTERED_ERROR, and so is every other call (the
 * metadata service's key distribution, which the DTCP player's set-up asks to validate the app). It
 * hands out no key, SRM or product extension. While it runs, the setting {@link #URL_SETTING} (a
 * system property, read by KdsClient) holds its URL.
 */
public class KeyServerStandIn {

    public static final String URL_SETTING = "ka.kds.url";

    public static final String FAULT = "PRODUCT_UNREGISTERED_ERROR";

    private HttpServer mServer;

    private final List<String> mOperations = Collections.synchronizedList(new ArrayList<String>());

    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::refuse);
        mServer.start();
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/kds";
        System.setProperty(URL_SETTING, url);
        return url;
    }

    public void stop() {
        System.clearProperty(URL_SETTING);
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The SOAPAction of each request received, in order. */
    public List<String> operations() {
        return new ArrayList<String>(mOperations);
    }

    private void refuse(HttpExchange exchange) throws IOException {
        InputStream is = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        while (is.read(buf) > 0) {
            // the request is read and not used
        }
        is.close();
        mOperations.add(String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")));
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode>"
                + "<faultstring>" + FAULT + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body>"
                + "</SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(500, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
