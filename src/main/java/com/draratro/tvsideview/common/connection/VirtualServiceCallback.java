/*
 * Carries the chain that VirtualServiceListener starts: each virtual server info that arrives
 * triggers the request for the next entry in the shared remaining list, and an error ends the
 * chain, leaving later entries unrequested.
 */
package com.draratro.tvsideview.common.connection;

import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.WebAPIVirtualServerInfo;
import com.draratro.tvsideview.common.remoteaccess.WebApiProxyClient;

import java.util.List;

public class VirtualServiceCallback implements WebApiProxyClient.VirtualServerInfoCallback {
    public final VirtualServiceListener outer;
    public final List remaining;

    public VirtualServiceCallback(VirtualServiceListener outer, List remaining) {
        this.outer = outer;
        this.remaining = remaining;
    }

    @Override
    public void onVirtualServerInfo(WebAPIVirtualServerInfo info) {
        outer.fetchVirtualServices(remaining);
    }

    @Override
    public void onError2(RAError error) {
    }
}
