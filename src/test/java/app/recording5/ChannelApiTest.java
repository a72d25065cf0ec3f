/*
 * Runs a JDK HttpServer on loopback as the recorder, builds a ChannelApi pointed at it, and checks
 * both the SOAP request it sends and the PlayStatus it parses from the reply. The handler records
 * the SOAPAction header and the request body in fields that the test reads after the call returns.
 * The reply's Result element holds the status document as escaped text, so the client must
 * unescape it and parse it a second time. The second test adds a context whose reply has line
 * breaks and indentation, and checks that the same values come out.
 */
package app.recording5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.sun.net.httpserver.HttpServer;

import app.tv.command.GetPlayStatusResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading a recorder's play status: X_GetPlayStatus is posted to the PVR control URL of a loopback
 * recorder stand-in, and the escaped Result document is read back into PlayStatus.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelApiTest {

    private HttpServer server;
    private String requestBody;
    private String soapAction;

    @Before
    public void startRecorder() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A context is matched by path prefix, and only requests reaching it set the recorded
        // fields; both fields stay null if ChannelApi posts elsewhere.
        server.createContext("/pvr", exchange -> {
            soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            requestBody = read(exchange.getRequestBody());
            byte[] body = ("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body><u:X_GetPlayStatusResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\"><Result>"
                    + "&lt;status&gt;&lt;powerstatus&gt;on&lt;/powerstatus&gt;&lt;playstatus&gt;Playing&lt;/playstatus&gt;"
                    + "&lt;item&gt;T123&lt;/item&gt;&lt;chapterNumber&gt;2&lt;/chapterNumber&gt;&lt;position&gt;95&lt;/position&gt;&lt;/status&gt;"
                    + "</Result></u:X_GetPlayStatusResponse></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            // Passing the exact length sends a fixed-length body, so the bytes written below must
            // match it.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopRecorder() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void playStatusIsReadFromTheRecorder() throws Exception {
        Map<String, String> controlUrls = new HashMap<>();
        // The control URL map is keyed by ServiceTypes(2).getKey() and holds only a path; the base
        // URL with the chosen port is passed separately.
        controlUrls.put(new ServiceTypes(2).getKey(), "/pvr");
        ChannelApi api = new ChannelApi("http://127.0.0.1:" + server.getAddress().getPort(),
                ServerAttribute.EXTERNAL, controlUrls);

        // Here fetchChannelList returns a PlayStatus, which is what the assertions read.
        GetPlayStatusResponse.PlayStatus status = api.fetchChannelList();

        // The header value is quoted and joins the service type and the action name with '#'.
        assertEquals("\"urn:schemas-s-bras-org:service:X_PvrControl:1#X_GetPlayStatus\"", soapAction);
        assertTrue(requestBody.contains("<u:X_GetPlayStatus"));
        assertEquals("on", status.powerStatus);
        assertEquals("Playing", status.playStatus);
        assertEquals("T123", status.item);
        // chapterNumber and position arrive as text and are compared as ints.
        assertEquals(2, status.chapterNumber);
        assertEquals(95, status.position);
    }

    @Test
    public void playStatusIsReadFromAnIndentedReply() throws Exception {
        // The recorder sends its Result document with line breaks and indentation between elements.
        server.createContext("/pvr-indented", exchange -> {
            requestBody = read(exchange.getRequestBody());
            byte[] body = ("<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                    + "  <s:Body>\n    <u:X_GetPlayStatusResponse xmlns:u=\"urn:schemas-s-bras-org:service:X_PvrControl:1\">\n"
                    + "      <Result>&lt;status&gt;\n  &lt;powerstatus&gt;on&lt;/powerstatus&gt;\n  &lt;playstatus&gt;Playing&lt;/playstatus&gt;\n"
                    + "  &lt;item&gt;T123&lt;/item&gt;\n  &lt;chapterNumber&gt;2&lt;/chapterNumber&gt;\n  &lt;position&gt;95&lt;/position&gt;\n&lt;/status&gt;</Result>\n"
                    + "    </u:X_GetPlayStatusResponse>\n  </s:Body>\n</s:Envelope>\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        Map<String, String> controlUrls = new HashMap<>();
        controlUrls.put(new ServiceTypes(2).getKey(), "/pvr-indented");
        ChannelApi api = new ChannelApi("http://127.0.0.1:" + server.getAddress().getPort(),
                ServerAttribute.EXTERNAL, controlUrls);

        GetPlayStatusResponse.PlayStatus status = api.fetchChannelList();

        assertEquals("on", status.powerStatus);
        assertEquals("Playing", status.playStatus);
        assertEquals("T123", status.item);
        assertEquals(2, status.chapterNumber);
        assertEquals(95, status.position);
    }

    /**
     * The loop drains the request body. read returns -1 at the end, and with a non-empty buffer it
     * never returns 0, so "> 0" stops only at the end. The bytes are decoded as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
