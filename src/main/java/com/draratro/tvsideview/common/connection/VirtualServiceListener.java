/*
 * Walks the connection list from the WebAPI proxy and asks for the virtual server info of each
 * entry in turn. fetchVirtualServices takes the first entry, requests it and hands the shortened
 * list to a VirtualServiceCallback, which calls back here when the answer arrives. An error on the
 * list request does nothing, and so does a null or empty list.
 */
package com.draratro.tvsideview.common.connection;

import com.draratro.tvsideview.common.remoteaccess.DeviceListResult;
import com.draratro.tvsideview.common.remoteaccess.RAError;
import com.draratro.tvsideview.common.remoteaccess.WebApiProxyClient;

import java.util.List;


public class VirtualServiceListener implements WebApiProxyClient.ConnectionListCallback {
    public final DeviceDetectionAssistant deviceDetectionAssistant;

    public VirtualServiceListener(DeviceDetectionAssistant deviceDetectionAssistant) {
        super();
        this.deviceDetectionAssistant = deviceDetectionAssistant;
    }

    @Override
    public void onConnectionList(DeviceListResult result) {
        fetchVirtualServices(result.items);
    }

    @Override
    public void onError2(RAError error) {
    }

    // Requests the virtual server info of each remaining entry, one after another.
    public final void fetchVirtualServices(List<String> remaining) {
        if (remaining == null || remaining.size() == 0) {
            return;
        }
        // remove(0) shortens the caller's list itself, one entry per request; for example [a, b,
        // c] requests a, then b, then c.
        WebApiProxyClient.getInstance().getVirtualServerInfo(remaining.remove(0), null, new VirtualServiceCallback(this, remaining));
    }
}
