/*
 * Drives ActionLogDispatcher directly with one dispatch group whose trigger count is 1 and whose
 * maximum delay is 0, so a single sent message is uploaded at once. The loopback server answers
 * 200 only when Authorization is "Bearer new" and 401 otherwise, and records the method, URI,
 * Authorization and body of each request. The authenticator answers "Bearer old" for the current
 * token and "Bearer new" for a renewed one. A successful upload therefore takes exactly one
 * refused attempt and one retry. The shared ActionLogUtilContext is started before each test and
 * terminated after it, with the group's stored logs purged.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import static org.junit.Assert.assertEquals;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;
import com.draratro.csx.bda.actionlog.auth.BdaAuthenticatorCallback;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * The analytics upload of the action log dispatcher with an Authorization authenticator: a logged
 * message is uploaded to its log group's endpoint with the authenticator's token, and when the
 * endpoint refuses the token (401) the upload is sent again with a new one. The endpoint is a
 * loopback HTTP server that records what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogDispatcherUploadTest {

    /**
     * Holds one entry per request in order of arrival. The server thread writes it and the test
     * thread reads it, hence a copy-on-write list.
     */
    private final List<String> mSeen = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    private ActionLogUtilContext mUtilContext;

    /** Gives "Bearer old" until a new token is asked for, which is "Bearer new". */
    private static class TokenAuthenticator extends AbstractHttpAuthenticator {
        /**
         * Every method returns an already completed future, so the dispatcher never waits for a
         * token. The callback variants ignore the callback.
         */
        @Override
        public Future<String> getNewAuthorization() {
            return CompletableFuture.completedFuture("Bearer new");
        }

        @Override
        public Future<String> getNewAuthorization(BdaAuthenticatorCallback callback) {
            return getNewAuthorization();
        }

        @Override
        public Future<String> getAuthorization() {
            return CompletableFuture.completedFuture("Bearer old");
        }

        @Override
        public Future<String> getAuthorization(BdaAuthenticatorCallback callback) {
            return getAuthorization();
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String body = read(exchange.getRequestBody());
            mSeen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + authorization + " " + body);
            // This is the only branch of the fake endpoint: a renewed token is accepted and any
            // other value, including a missing header, gets 401.
            exchange.sendResponseHeaders("Bearer new".equals(authorization) ? 200 : 401, -1);
            exchange.close();
        });
        mServer.start();
        mUtilContext = ActionLogUtilContext.getInstance(RuntimeEnvironment.getApplication());
        mUtilContext.start();
    }

    @After
    public void tearDown() {
        // Purging tvs2 keeps a log left unsent in this test from carrying into another.
        mUtilContext.getAnalytics().purge("tvs2");
        mUtilContext.terminate();
        mServer.stop(0);
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void loggedMessageIsUploadedWithRenewedAuthorization() throws Exception {
        // A trigger count of 1 and a maximum delay of 0 make the single message dispatch right
        // away rather than wait for a batch.
        ActionLogDispatcherConfig.DispatchGroup group = new ActionLogDispatcherConfig.DispatchGroup()
                .setLogGroupId("tvs2")
                .setTriggerCount(1)
                .setDelayMaxSec(0)
                .setEndpoint("http://127.0.0.1:" + mServer.getAddress().getPort() + "/actionlog/tvs2");
        ActionLogDispatcherConfig config = new ActionLogDispatcherConfig()
                .setAppId("tvs-test")
                .setAppName("TVS")
                .setAppVersion("1.0")
                .setAuthenticator(new TokenAuthenticator())
                .setDispatchSettings(Collections.singletonList(group));
        ActionLogDispatcher dispatcher = new ActionLogDispatcher(mUtilContext);
        dispatcher.setConfig(config);
        // Opt-out is cleared explicitly before sending.
        dispatcher.setOptOut(false);

        dispatcher.send("{\"actionTypeId\":1}", "tvs2");

        // Waits for both the refused and the retried request. The pause after it lets a third
        // request arrive, which the size check would catch.
        for (int i = 0; i < 600 && mSeen.size() < 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(2, mSeen.size());
        String accepted = mSeen.get(1);
        String prefix = "POST /actionlog/tvs2 Bearer new ";
        assertEquals(prefix, accepted.substring(0, prefix.length()));
        // The retry must match the first request in everything but the token: the same method,
        // path and body.
        assertEquals(mSeen.get(0).replace("Bearer old", "Bearer new"), accepted);
        // The upload body is a JSON array of logs, here holding the one message sent.
        JSONArray logs = new JSONArray(accepted.substring(prefix.length()));
        assertEquals(1, logs.length());
        assertEquals(1, logs.getJSONObject(0).getInt("actionTypeId"));
    }
}
