/*
 * Checks that an OrbClient on an http URI opens, closes and then opens again through reconnect.
 * Between steps, waitFor polls getConnectionState.
 */
package com.draratro.mexi.orb.client;

import static org.junit.Assert.assertEquals;

import java.net.URI;

import org.junit.Test;

/** Session handling of the Orb client over HTTP, where opening needs no server. */
public class OrbClientTest {

    @Test
    public void reconnectOpensAClosedConnectionAgain() throws Exception {
        final OrbClient client = new OrbClient(URI.create("http://127.0.0.1:1/system")) { };
        client.connect(null);
        waitFor(client, ConnectionState.OPENED);
        client.closeConnection();
        waitFor(client, ConnectionState.CLOSED);

        client.reconnect();
        waitFor(client, ConnectionState.OPENED);
    }

    /**
     * Polls every 50 ms for up to 100 tries, about 5 seconds, then asserts the state, so a timeout
     * fails showing the last state seen.
     */
    private static void waitFor(OrbClient client, ConnectionState state) throws InterruptedException {
        for (int i = 0; i < 100 && client.getConnectionState() != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, client.getConnectionState());
    }
}
