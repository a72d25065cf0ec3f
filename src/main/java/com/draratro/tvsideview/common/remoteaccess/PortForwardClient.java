package com.draratro.tvsideview.common.remoteaccess;

import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidParameterException;

import static com.draratro.tvsideview.common.remoteaccess.RemoteAccessUtils.getLocalId;

/**
 * Client for the PortForward service.
 */
public class PortForwardClient extends RpcServiceBase {

    public static final String logTag = PortForwardClient.class.getSimpleName();
    public static final long TIMEOUT_MS = 10000L;

    @Override
    public String getServiceName() {
        return "telepathy.device.portforward.client";
    }

    /**
     * Start the PortForward service.
     *  @throws RpcExecutionException if remote device returns error code
     *  @throws RpcCallException if the request could not be sent to remote device
     */
    public void start(Terminable handle) throws RpcExecutionException, RpcCallException {
        // Start is invoked before the handle is registered. If invokeVoid throws, the handle is
        // not registered.
        invokeVoid("Start", new TpBundle(), getLocalId());
        RAManager.getInstance().registerTerminable(handle);
    }

    /**
     * Start PortForward session to the specified destination.
     *
     * @return local port for the PortForward session.
     * @throws RpcExecutionException if remote device returns error code
     * @throws RpcCallException if the request could not be sent to remote device
     * @throws UnexpectedResponseException if the response from remote device is invalid
     */
    public int startPortForward(String remoteAddr, int remotePort, String deviceId, String description) throws RpcExecutionException, UnexpectedResponseException, RpcCallException {
        TpBundle args = new TpBundle();
        args.setValue_ID("DeviceID", deviceId);
        // The local end is bound to loopback only.
        args.setValue_String("BindAddr", "127.0.0.1");
        // BindPort 0 leaves the choice of local port to the service. The chosen port is read back
        // from BindPort in the response.
        args.setValue_UInt32("BindPort", 0);
        args.setValue_String("RemoteAddr", remoteAddr);
        args.setValue_UInt32("RemotePort", remotePort);
        args.setValue_UInt32("CryptoType", 2L);
        args.setValue_String("Description", description);
        args.setValue_UInt32("NoDelay", 1);

        TpBundle response = invokeWithResult("StartPortForward", args, getLocalId());

        try {
            // A response without BindPort returns 0. The UInt32 is cast to int, which holds any
            // valid port number.
            long out = response.getValue_UInt32("BindPort", 0L);
            return (int) out;
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Stop the PortForward service.
     *  @throws RpcExecutionException if remote device returns error code
     *  @throws RpcCallException if the request could not be sent to remote device
     */
    public void stop() throws RpcExecutionException, RpcCallException {
        // Stop sends null arguments, while Start sends an empty bundle.
        invokeVoid("Stop", null, getLocalId());
    }

    /**
     * Stop PortForward session to a special destination.
     *
     * @param description Description of the PortForward session.
     * @throws RpcExecutionException if remote device returns error code
     * @throws RpcCallException if the request could not be sent to remote device
     */
    public void stopPortForward(String description) throws RpcExecutionException, RpcCallException {
        TpBundle args = new TpBundle();
        // The session is found by its description, which must equal the one passed to
        // startPortForward.
        args.setValue_String("Description", description);
        invokeVoid("StopPortForward", args, getLocalId());
    }
}
