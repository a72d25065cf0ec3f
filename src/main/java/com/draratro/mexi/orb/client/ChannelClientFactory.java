/*
 * Jetty WebSocket client factory whose newClient returns ChannelWebSocketClient instances, each
 * holding the given ConnectionHooks for binding its socket.
 */
package com.draratro.mexi.orb.client;

import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

public class ChannelClientFactory extends WebSocketClientFactory {

    public WebSocketClient newClient(final ConnectionHooks configurator) {
        return new ChannelWebSocketClient(this, configurator);
    }

}
