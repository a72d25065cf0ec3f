/*
 * Opens an input session with an RDIS daemon running locally, through
 * Rdis.getRdis().startConnection, and checks both outcomes. mHandler turns the connection
 * callbacks into latches: onConnected releases mConnected, while onDisconnected and onError store
 * their code in mErrorCode and release mFailed. The daemon is created with the registration code
 * 5731. The first test connects with that code, checks the request the daemon recorded and sends
 * one key; the second connects with 0000 and expects a refusal. tearDown ends the shared Rdis
 * connection and stops the daemon.
 */
package com.draratro.rdis.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.rdis.RdisDaemonStandIn;

/** Open an input session with the TV's RDIS daemon: registration code checked, session granted. */
@RunWith(RobolectricTestRunner.class)
public class RdisSessionTest {

    private final RdisDaemonStandIn mDaemon = new RdisDaemonStandIn("5731");

    private final CountDownLatch mConnected = new CountDownLatch(1);
    private final CountDownLatch mFailed = new CountDownLatch(1);
    /**
     * Stays -1 until a failure callback stores its code.
     */
    private final AtomicInteger mErrorCode = new AtomicInteger(-1);

    private final RdisConnectionHandler mHandler = new RdisConnectionHandler() {
        @Override
        public void onConnected(Rdis rdis) {
            mConnected.countDown();
        }

        @Override
        public void onDisconnected(Rdis rdis, int code) {
            mErrorCode.set(code);
            mFailed.countDown();
        }

        @Override
        public void onError(Rdis rdis, int code) {
            mErrorCode.set(code);
            mFailed.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        mDaemon.start();
    }

    @After
    public void tearDown() throws Exception {
        // getRdis returns a shared instance, so its connection is ended here before another test
        // starts one.
        Rdis.getRdis().endConnection();
        mDaemon.stop();
    }

    /**
     * Returns the result of startConnection, which does not mean the session was granted: the
     * refusal test also gets true and learns the outcome only through mHandler.
     */
    private boolean connect(String registrationCode) {
        Context context = RuntimeEnvironment.getApplication();
        RdisServerInfo info = new RdisServerInfo("tv", mDaemon.getAddress(), mDaemon.getPort());
        // as RdisClient.connectWithAuth passes them: the client name, then the code
        return Rdis.getRdis().startConnection(info, RdisConnectionMode.NORMAL, "phone", registrationCode, mHandler, context);
    }

    @Test
    public void sessionOpensAndCarriesKeys() throws Exception {
        assertTrue(connect("5731"));
        assertTrue("session granted", mConnected.await(60, TimeUnit.SECONDS));

        // The daemon records each connect request; the first must carry the mode NORMAL and, under
        // auth_mode, the client name "phone" passed to startConnection.
        JSONObject request = mDaemon.getConnectRequests().get(0);
        assertEquals("NORMAL", request.getString("conn_mode"));
        assertEquals("phone", request.getString("auth_mode"));

        // The key reaches the daemon asynchronously, so the loop below polls its recorded events
        // for up to 60 seconds.
        assertTrue(Rdis.getRdis().sendKeyCode(66));
        long until = System.currentTimeMillis() + 60000;
        while (mDaemon.getKeyEvents().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(1, mDaemon.getKeyEvents().size());
        // action down, repeat 1, key code
        assertEquals(0, mDaemon.getKeyEvents().get(0)[0]);
        // Index 2 holds the key code that was sent; the repeat count at index 1 is not checked.
        assertEquals(66, mDaemon.getKeyEvents().get(0)[2]);
    }

    @Test
    public void wrongRegistrationCodeIsRefused() throws Exception {
        assertTrue(connect("0000"));
        assertTrue("refusal reported", mFailed.await(60, TimeUnit.SECONDS));
        // connect report code 4 (code does not match) reaches the handler as 2
        assertEquals(2, mErrorCode.get());
        // A count still at 1 shows that onConnected never fired for the refused connection.
        assertEquals(1, mConnected.getCount());
    }
}
