package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * An interface to override the way of opening a connection to a URL.
 */
public interface URLConnectionProvider {

    /**
     * Create a new implementation of {@link URLConnection}.
     *
     * @param url URL to open the connection.
     * @return a {@link URLConnection} object.
     */
    public URLConnection newURLConnection(URL url) throws IOException;
}
