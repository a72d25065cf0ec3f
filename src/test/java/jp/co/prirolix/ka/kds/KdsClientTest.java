/*
 * Calls KdsClient against the server from KeyServerStandIn, which answers with a SOAP fault, and
 * checks the fault message and the recorded operation; a second test runs with no server started
 * and expects a socket failure.
 */
package jp.co.prirolix.ka.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.SocketException;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.kds.KeyServerStandIn;

/** Fetch a key from the key server: the stand-in refuses, and no key comes back. */
@RunWith(RobolectricTestRunner.class)
public class KdsClientTest {

    private final KeyServerStandIn mServer = new KeyServerStandIn();

    @After
    public void tearDown() {
        // Runs after each test, including the one that never starts the server.
        mServer.stop();
    }

    @Test
    public void keyFetchRefusedByTheServerThrowsItsFault() throws Exception {
        mServer.start();
        KdsClient client = new KdsClient(new Properties());
        try {
            client.fetchKey(new FetchKeyRequest(KeyType.CONTENTS, "00112233445566778899aabbccddeeff", "00"));
            fail("a refused key fetch returned a key");
        } catch (KdsServerException e) {
            assertEquals(KeyServerStandIn.FAULT, e.getMessage());
        }
        // The first recorded operation is the FetchKey SOAP action, so the request reached the
        // server before the fault came back.
        assertEquals("urn:kds#FetchKey", mServer.operations().get(0));
    }

    @Test(expected = SocketException.class)
    public void withNoServerSetNoRequestPasses() throws Exception {
        // Empty Properties and no running server: the request fails on the socket before any
        // answer.
        new KdsClient(new Properties()).fetchSrm(new FetchSrmRequest());
    }
}
