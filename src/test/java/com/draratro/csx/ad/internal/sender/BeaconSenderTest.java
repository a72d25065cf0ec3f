/*
 * Checks that the impression and click beacon URLs set on an ad answer's common params are each
 * fetched once, however often the sender is asked. A loopback HTTP server records each request as
 * its method and URI. The test waits for each expected request before the next send, then pauses
 * so that any repeat would arrive before the count is checked.
 */
package com.draratro.csx.ad.internal.sender;

import static org.junit.Assert.assertEquals;

import com.draratro.csx.ad.internal.param.CsxAdResponseParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad client's answer handling: the impression and click beacon URLs of a loaded ad's answer
 * are each requested once, as the top picks ad wrapper sends them. The ad server is a loopback
 * HTTP server that records the requests it gets.
 */
public class BeaconSenderTest {

    private final List<String> mSeen = new CopyOnWriteArrayList<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the beacon URLs are
        // built.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mSeen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the 204 with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Polls up to 1200 times at 50 ms, about a minute, and returns without failing, so the
     * assertions that follow decide the outcome.
     */
    private void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 1200 && mSeen.size() < count; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void answerBeaconsAreRequestedOnce() throws Exception {
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        Map<String, Object> common = new HashMap<>();
        common.put("impressionBeaconUrl", base + "/imp?ad=7");
        common.put("clickBeaconUrl", base + "/click?ad=7");
        CsxAdResponseParams answer = new CsxAdResponseParams(false);
        answer.setCommonParams(common);

        answer.getBeaconSender().sendImpressionBeacon();
        awaitRequests(1);
        answer.getBeaconSender().sendClickBeacon();
        awaitRequests(2);
        answer.getBeaconSender().sendImpressionBeacon();
        answer.getBeaconSender().sendClickBeacon();
        // The repeated sends may go out on another thread, so this pause gives any duplicate time
        // to reach the server before the size is checked.
        Thread.sleep(300);

        assertEquals(2, mSeen.size());
        assertEquals("GET /imp?ad=7", mSeen.get(0));
        assertEquals("GET /click?ad=7", mSeen.get(1));
    }
}
