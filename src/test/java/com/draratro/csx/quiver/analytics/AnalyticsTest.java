/*
 * Checks that a message logged through the Analytics tracker is later posted by its dispatcher as
 * a JSON array to a configured endpoint. setUp starts a loopback HTTP server on a free port, and
 * its handler stores the method, path, X-CSX-APIKEY header and body of the latest request in
 * mSeen. The test points the Analytics config at that server, opts in, logs, sends, and compares
 * what the server recorded. The tracker and dispatcher report through callbacks, so each step
 * waits on a latch before the next. tearDown terminates Analytics and stops the server.
 */
package com.draratro.csx.quiver.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;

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

/**
 * The analytics job: a message given to the tracker is stored, and the dispatcher posts the stored
 * logs as one JSON array to the dispatch endpoint with the app's API key.
 * The endpoint is a loopback HTTP server that records what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The server's handler thread writes this map and the test thread reads it, hence a concurrent
     * map; each key keeps only the latest request's value.
     */
    private final Map<String, String> mSeen = new ConcurrentHashMap<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress; a
        // backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mSeen.put("method", exchange.getRequestMethod());
            mSeen.put("path", exchange.getRequestURI().getPath());
            // String.valueOf turns a missing header into the text "null", so the key check fails
            // with a readable value instead of comparing against null.
            mSeen.put("apiKey", String.valueOf(exchange.getRequestHeaders().getFirst("X-CSX-APIKEY")));
            mSeen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The declared length 2 must equal the bytes written below, the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // getInstance returns a shared instance, so it is terminated here to keep it from running
        // into another test; the check skips terminate when it has already stopped.
        if (!Analytics.getInstance().isTerminated()) {
            Analytics.getInstance().terminate();
        }
        mServer.stop(0);
    }

    /**
     * Waits up to 60 seconds for the callback's latch and fails the test on timeout, then returns
     * the exception the callback stored, which is null on success. The one-element array lets the
     * lambda hand its result back to this thread.
     */
    private static AnalyticsException await(CountDownLatch done, AnalyticsException[] error) throws Exception {
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return error[0];
    }

    @Test
    public void trackedLogIsDispatchedToEndpoint() throws Exception {
        // The program's start-up initialises its action log (which starts Analytics) on a thread
        // of its own; the first getInstance waits for it, as the app's callers do.
        ActivityLogger.getInstance();
        Analytics analytics = Analytics.getInstance();
        // The instance is started here only if start-up left it terminated.
        if (analytics.isTerminated()) {
            analytics.start(RuntimeEnvironment.getApplication());
        }
        // The endpoint path /logs/tvs and the key test-key are what the final assertions expect
        // the server to have received.
        analytics.setConfig(analytics.currentConfig()
                .setApiKey("test-key")
                .setAppId("tvs")
                .setAppName("TVS")
                .setAppVersion("1.0")
                .setDispatchEndpoint(new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + "/logs/tvs")));
        analytics.optIn();

        CountDownLatch logged = new CountDownLatch(1);
        AnalyticsException[] logError = new AnalyticsException[1];
        analytics.tracker().log("{\"event\":\"launch\"}", e -> {
            logError[0] = e;
            logged.countDown();
        });
        // The send starts only after the log callback has fired, so the dispatcher finds the
        // stored log.
        assertNull(await(logged, logError));

        CountDownLatch sent = new CountDownLatch(1);
        AnalyticsException[] sendError = new AnalyticsException[1];
        analytics.dispatcher().send(e -> {
            sendError[0] = e;
            sent.countDown();
        });
        assertNull(await(sent, sendError));

        assertEquals("POST", mSeen.get("method"));
        assertEquals("/logs/tvs", mSeen.get("path"));
        assertEquals("test-key", mSeen.get("apiKey"));
        // The body must parse as a JSON array holding exactly the one logged object.
        JSONArray logs = new JSONArray(mSeen.get("body"));
        assertEquals(1, logs.length());
        assertEquals("launch", logs.getJSONObject(0).getString("event"));
    }
}
