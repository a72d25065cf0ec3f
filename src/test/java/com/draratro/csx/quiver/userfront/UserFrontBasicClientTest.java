/*
 * Checks that UserFrontBasicClient turns a request of method, path, query and authorization into
 * one HTTP call against its configured base URL and hands the answer to the callback. A loopback
 * HTTP server records the method, full request URI, X-API-Key and Authorization headers in mSeen,
 * and always answers 200 with a small JSON body. The client is a shared instance: it is
 * initialised with a config built in the test and terminated in tearDown. The callback runs on
 * another thread, so the test waits on a latch before checking the body and what the server
 * recorded.
 */
package com.draratro.csx.quiver.userfront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratro.csx.quiver.core.http.HttpConstants;
import com.draratro.csx.quiver.userfront.exception.UserFrontException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * The user front client job: a request is built from the base URL, path and queries, sent with
 * the app's API key and the caller's authorization, and its answer comes back to the callback.
 * The service is a loopback HTTP server that records what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFrontBasicClientTest {

    /**
     * The handler thread writes this map and the test thread reads it, so it is a concurrent map
     * holding only the latest request's values.
     */
    private final Map<String, String> mSeen = new ConcurrentHashMap<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mSeen.put("method", exchange.getRequestMethod());
            mSeen.put("uri", exchange.getRequestURI().toString());
            // String.valueOf records a missing header as the text "null", so the header checks
            // fail with a readable value.
            mSeen.put("apiKey", String.valueOf(exchange.getRequestHeaders().getFirst("X-API-Key")));
            mSeen.put("authorization", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            byte[] body = "{\"nickname\":\"viewer\"}".getBytes(StandardCharsets.UTF_8);
            // Taking the length from the byte array keeps the declared length equal to what is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        UserFrontBasicClient.getInstance().terminate();
        mServer.stop(0);
    }

    @Test
    public void executeSendsRequestAndDeliversAnswer() throws Exception {
        // The base URL ends in /api/ and the request path starts with /v1/profile; the uri check
        // expects them joined as /api/v1/profile with a single slash.
        UserFrontBasicClientConfig config = new UserFrontBasicClientConfig.Builder()
                .setApiKey("test-key")
                .setAppId("tvs")
                .setAppName("TVS")
                .setAppVersion("1.0")
                .setBaseUrl(new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/"))
                .build();
        UserFrontBasicClient client = UserFrontBasicClient.getInstance();
        client.initialize(RuntimeEnvironment.getApplication(), config);

        UserFrontClientRequest request = new UserFrontClientRequest.Builder()
                .setHttpMethod(HttpConstants.HttpMethod.GET)
                .setPath("/v1/profile")
                .addQuery("fields", "nickname")
                .setAuthorization("Bearer token-1")
                .build();
        final CountDownLatch done = new CountDownLatch(1);
        final String[] body = new String[1];
        final UserFrontException[] error = new UserFrontException[1];
        // The callback gets an exception and a response. try-with-resources closes the Response so
        // its body is released, and it skips closing when the response is null.
        client.execute(request, (exception, response) -> {
            error[0] = exception;
            try (Response r = response) {
                // Reading the body can throw IOException; the catch stores its text instead, so
                // the body assertion shows what went wrong.
                body[0] = r != null ? r.body().string() : null;
            } catch (java.io.IOException e) {
                body[0] = e.toString();
            }
            done.countDown();
        });

        // Waits up to 60 seconds for the callback before any check reads the shared arrays or map.
        assertEquals(true, done.await(60, TimeUnit.SECONDS));
        assertNull(error[0]);
        assertEquals("{\"nickname\":\"viewer\"}", body[0]);
        assertEquals("GET", mSeen.get("method"));
        assertEquals("/api/v1/profile?fields=nickname", mSeen.get("uri"));
        assertEquals("test-key", mSeen.get("apiKey"));
        assertEquals("Bearer token-1", mSeen.get("authorization"));
    }
}
