/*
 * Runs one request through HttpClientConnection in call order: open, sendRequest, receiveResponse,
 * close, with the first three expected to return 0. The request object supplies the method, the
 * headers as a JSON object string and a body stream. The response object receives the status, the
 * headers as a JSON string and the body written into its stream. A loopback server records what
 * arrives and answers 201 with a JSON body and one custom header.
 */
package com.draratro.csx.enclave.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The enclave's HTTP job: the cloud engine hands a request (method, headers as one JSON string,
 * body) to HttpClientConnection, which sends it and hands back the status, the headers as JSON
 * and the body. The service is a loopback HTTP server that records what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientConnectionTest {

    /**
     * Keyed by field name. The server thread fills it and the test reads it after receiveResponse
     * returns.
     */
    private final Map<String, String> mSeen = new ConcurrentHashMap<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mSeen.put("method", exchange.getRequestMethod());
            mSeen.put("uri", exchange.getRequestURI().toString());
            // String.valueOf turns a missing header into the text "null", since ConcurrentHashMap
            // rejects null values.
            mSeen.put("apiKey", String.valueOf(exchange.getRequestHeaders().getFirst("X-Api-Key")));
            mSeen.put("contentType", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            try (InputStream in = exchange.getRequestBody()) {
                mSeen.put("body", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = "{\"result\":\"accepted\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Enclave-Session", "s-1");
            // The exact body length is given, so the answer is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void sendsRequestAndReadsAnswer() throws Exception {
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + mServer.getAddress().getPort() + "/v1/actionlog";
        HttpClientConnection conn = new HttpClientConnection(url, null, 5000);
        assertEquals(0, conn.open());

        final byte[] entity = "{\"action\":\"play\"}".getBytes(StandardCharsets.UTF_8);
        IHttpRequest request = new IHttpRequest() {
            // The stream is created once per request object, so every getEntity call returns the
            // same stream.
            private final InputStream mEntity = new ByteArrayInputStream(entity);
            public String getMethod() { return "POST"; }
            public String getHeader() { return "{\"X-Api-Key\":\"key-1\"}"; }
            public InputStream getEntity() { return mEntity; }
        };
        assertEquals(0, conn.sendRequest(request));

        final int[] status = new int[1];
        final String[] header = new String[1];
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        IHttpResponse response = new IHttpResponse() {
            public void setStatus(int s) { status[0] = s; }
            public void setHeader(String h) { header[0] = h; }
            // The length is ignored; the body is checked from the stream instead.
            public void setContentLength(int length) { }
            public OutputStream getEntity() { return body; }
        };
        assertEquals(0, conn.receiveResponse(response));
        conn.close();

        assertEquals("POST", mSeen.get("method"));
        assertEquals("/v1/actionlog", mSeen.get("uri"));
        assertEquals("key-1", mSeen.get("apiKey"));
        // No Content-Type in the given headers and a body: it goes out as JSON.
        assertTrue(mSeen.get("contentType").startsWith("application/json"));
        assertEquals("{\"action\":\"play\"}", mSeen.get("body"));

        assertEquals(201, status[0]);
        // The JDK server's Headers store names with an initial capital and the rest lowercase, so
        // X-Enclave-Session arrives as X-enclave-session, the key found in the JSON.
        assertEquals("s-1", new JSONObject(header[0]).getString("X-enclave-session"));
        assertEquals("{\"result\":\"accepted\"}", body.toString(StandardCharsets.UTF_8.name()));
    }
}
