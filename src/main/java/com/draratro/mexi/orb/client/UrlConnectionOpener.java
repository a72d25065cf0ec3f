/*
 * Opens a URLConnection for a URL, throwing IOException when that fails.
 */
package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public interface UrlConnectionOpener
{

    public abstract URLConnection openConnection(URL url)
        throws IOException;
}
