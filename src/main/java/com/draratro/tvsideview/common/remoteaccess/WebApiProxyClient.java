/*
 * Keeps one client per process for a proxy RPC service, through which devices connect by UDN,
 * virtual servers are created, and server, connection and virtual-server details are read. Each
 * public request method checks that RAManager is started, checks its arguments on the caller's
 * thread, then queues the blocking work on the RA executor. There it calls a static ...For wrapper
 * that passes straight to an instance method, which builds a TpBundle and invokes the service.
 * Results and errors reach the callback on the RA thread, and some outcomes are also sent as local
 * broadcasts keyed by UDN. The connected flag, connectedUdns and the two timeouts are shared by
 * all of these methods. connect is the only path that opens the session and loads timeouts, and
 * most other calls need an open session. Service events arrive through eventListener, and
 * terminate disconnects every recorded UDN before stopping the session.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the web API proxy service.
 * Manages connections between devices and virtual server instances.
 */

public class WebApiProxyClient extends RpcServiceBase implements Terminable {

    /**
     * Set lazily by getInstance and reused from then on. The field is public and not volatile, but
     * the only creation path shown runs under getInstance's class lock.
     */
    public static WebApiProxyClient instance;

    /**
     * Simple class name, returned unchanged by getLogTag.
     */
    public static final String logTag = WebApiProxyClient.class.getSimpleName();

    /**
     * Set true in startSession only after Start succeeds, and set false in stopSession even if
     * Stop fails. Both of those methods hold the instance lock. Most fetch and send methods check
     * this flag before making any RPC.
     */
    public boolean connected = false;
    /**
     * A UDN is appended only after Connect returns without error and removed only after Disconnect
     * does. Because this is a plain ArrayList, connecting the same UDN twice stores it twice, and
     * one disconnect removes only the first copy. fetchConnectionInfo reads this list to answer
     * NOT_CONNECTED without calling the service.
     */
    public List<String> connectedUdns = new ArrayList<String>();
    /**
     * Passed as the timeout for both Connect and Disconnect. It starts at 10000 and is replaced by
     * the service's ConnectWorstTimeout when fetchWorstTimeouts succeeds during connect.
     */
    public long connectTimeout = 10000;
    /**
     * Passed as the timeout for CreateVirtualServer. It keeps its default of 10000 until a connect
     * call reaches fetchWorstTimeouts, which replaces it.
     */
    public long createVirtualServerTimeout = 10000;

    // ACTION NAME STRINGS
    /** Notify connection succeeded */
    public static final String ACTION_CONNECTED               = "com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnConnected";
    /** Notify normal disconnection */
    public static final String ACTION_DISCONNECTED            = "com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnDisconnected";
    /** Notify disconnection reported by the service */
    public static final String ACTION_TEMPORARY_DISCONNECTED  = "com.draratro.tvsideview.remoteaccess.WebAPIProxy.OnTemporaryDisconnected";
    /** Notify that WebAPIVirtualServerInfo was retrieved by {@link WebApiProxyClient#getVirtualServerInfo(String, String, VirtualServerInfoCallback)} */
    public static final String ACTION_GET_VIRTUAL_SERVER_INFO = "com.draratro.tvsideview.remoteaccess.WebAPIProxy.GetVirtualServerInfo";
    /** Extra key for the UDN of the remote device */
    public static final String EXTRA_UDN                      = "com.draratro.tvsideview.remoteaccess.WebAPIProxy.UDN";
    /** Extra key for the WebAPIVirtualServerInfo sent with ACTION_GET_VIRTUAL_SERVER_INFO */
    public static final String EXTRA_VIRTUAL_SERVER_INFO      = "com.draratro.tvsideview.remoteaccess.WebAPIProxy.VirtualServerInfo";

    /**
     * Returning the instance of this class,
     * you can send requests for connection to the registered remote device. */
    public static synchronized WebApiProxyClient getInstance() {
        // The method is synchronized on the class, so two first calls made at the same time still
        // get the same instance.
        if (instance == null) {
            instance = new WebApiProxyClient();
        }
        return instance;
    }

    /**
     * Starts the session if needed and connects to the given device.
     * On success {@link com.draratro.tvsideview.common.remoteaccess.WebApiProxyClient#ACTION_CONNECTED} is broadcast.
     * @param deviceId:id of the device used for the connection
     * @param udn:UDN of the recording device which is necessary for the connection
     * @param callback to get the ultimate status out this connection request.
     */
    public void connect(final String deviceId, final String udn, final ConnectCallback callback) {
        // If checkStarted returns false, the method returns at once and queues nothing. The
        // callback is passed to checkStarted.
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        // This check runs on the caller's thread before any work is queued, so a bad argument
        // never reaches the executor.
        RemoteAccessUtils.checkNotNullArgs(deviceId, udn, callback);
        // The broadcast manager is fetched here on the caller's thread and captured for use on the
        // executor thread.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(RAManager.getInstance().getContext());
        // The four steps run in order on the executor. Each one that fails reports to the callback
        // and returns, which skips the later steps, the success callback and the ACTION_CONNECTED
        // broadcast.
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                getLogTag();
                // start the session
                try {
                    // startSession is idempotent: when connected is already true it sends nothing.
                    // Repeated connects therefore reuse one session.
                    startSessionFor(WebApiProxyClient.this);
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                }
                // fetch the worst timeout values
                try {
                    // This step must come after the session start, because fetchWorstTimeouts
                    // throws code 3 when no session is open. It also refreshes connectTimeout
                    // before Connect uses it.
                    fetchWorstTimeoutsFor(WebApiProxyClient.this);
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (UnexpectedResponseException e) {
                    getLogTag();
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }
                // add P2P connection
                try {
                    // The P2P connection for deviceId is added through SystemManager before
                    // Connect is sent. A malformed response here is reported as
                    // RAError.UNEXPECTED_RESPONSE, not as an error code.
                    SystemManager.getInstance().addP2pConnectionIgnoringLegacy(deviceId);
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (UnexpectedResponseException e) {
                    getLogTag();
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }
                // connect
                try {
                    // sendConnect records udn in connectedUdns only after Connect returns. If this
                    // step fails, the session opened above stays open.
                    sendConnectFor(WebApiProxyClient.this, deviceId, udn);
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                }
                // notify success
                runOnRaThread(new Runnable() {
                    @Override
                    public void run() {
                        getLogTag();
                        callback.onSuccess();
                    }
                });
                // Receivers find the connected device's UDN under EXTRA_UDN.
                Intent intent = new Intent(ACTION_CONNECTED);
                intent.putExtra(EXTRA_UDN, udn);
                broadcastManager.sendBroadcast(intent);
            }
        });
    }

    /**
     * Disconnect between the specific device.
     * @param udn: UDN of device as the target of the disconnection
     * @param callback could be NULL
     */
    public void disconnect(final String udn, final DisconnectCallback callback) {
        // Here the callback may be null, and it is still passed to checkStarted.
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        // Only udn is checked, because the callback is optional for disconnect.
        RemoteAccessUtils.checkNotNullArgs(udn);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(RAManager.getInstance().getContext());
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    // disconnectDevice throws code 3 when no session is open, and that code is
                    // passed to the callback.
                    sendDisconnectFor(WebApiProxyClient.this, udn);
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                }
                runOnRaThread(new Runnable() {
                    @Override
                    public void run() {
                        // This null check is needed because disconnect is the one request that
                        // accepts a null callback.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
                // Here ACTION_DISCONNECTED is sent only after Disconnect succeeds.
                // disconnectAndBroadcast, by contrast, sends it even after a failure.
                Intent intent = new Intent(ACTION_DISCONNECTED);
                intent.putExtra(EXTRA_UDN, udn);
                broadcastManager.sendBroadcast(intent);
            }
        });
    }

    /**
     * Create virtual server instances and make them accessible by other devices
     * @param name is free to set name of the service to be accessible by other devices
     * @param serverId available value getting form {@link com.draratro.tvsideview.common.remoteaccess.WebApiProxyClient#getServerList(String, ServerListCallback)}
     * @param callback is notified of the result
     */
    public void createVirtualServer(final String name, final String serverId, final VirtualServerCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        // serverId is not checked. sendCreateVirtualServer leaves ID out of the request when
        // serverId is null or empty.
        RemoteAccessUtils.checkNotNullArgs(name, callback);
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                // create virtual server
                getLogTag();
                try {
                    // This uses createVirtualServerTimeout, which stays 10000 unless an earlier
                    // connect loaded the service's worst-case value.
                    sendCreateVirtualServerFor(WebApiProxyClient.this, name, serverId);
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                }
                runOnRaThread(new Runnable() {
                    @Override
                    public void run() {
                        getLogTag();
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Get information of service with specific serviceId.
     * Not implemented: the callback always gets RAError.NOT_IMPLEMENTED.
     */
    public void getServiceInfo(final String udn, final String serviceId, final ResultCallback callback) {
        // There is no started check and no argument check here. Every call queues a
        // NOT_IMPLEMENTED error for the callback.
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                notifyError(callback, RAError.NOT_IMPLEMENTED);
            }
        });
    }

    /**
     * Get a list of all virtual server instances bound to another device having a specific UDN.
     * Not implemented: the callback always gets RAError.NOT_IMPLEMENTED.
     */
    public void getVirtualServerList(final String udn, final VirtualServerListCallback callback) {
        // As with getServiceInfo, nothing is checked, and the callback always gets
        // NOT_IMPLEMENTED.
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                notifyError(callback, RAError.NOT_IMPLEMENTED);
            }
        });
    }

    /**
     * Get information of a specific virtual server instance bound to another device having a specific UDN.
     * A BroadCast to notify of virtual server information retrieved is send by {@link com.draratro.tvsideview.common.remoteaccess.WebApiProxyClient#ACTION_GET_VIRTUAL_SERVER_INFO}.
     */
    public void getVirtualServerInfo(final String udn, final String serverId, final VirtualServerInfoCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        // serverId is optional: when null or empty, fetchServerInfo sends no ID key.
        RemoteAccessUtils.checkNotNullArgs(udn, callback);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(RAManager.getInstance().getContext());
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                getLogTag();
                try {
                    // The info is built on the executor thread and captured as final for the
                    // RA-thread callback and the broadcast.
                    final WebAPIVirtualServerInfo info = fetchServerInfoFor(
                            WebApiProxyClient.this, udn, serverId);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onVirtualServerInfo(info);
                        }
                    });
                    // ACTION_GET_VIRTUAL_SERVER_INFO is sent only on success, with the same info
                    // object under EXTRA_VIRTUAL_SERVER_INFO. Failures reach only the callback.
                    Intent intent = new Intent(ACTION_GET_VIRTUAL_SERVER_INFO);
                    intent.putExtra(EXTRA_VIRTUAL_SERVER_INFO, info);
                    broadcastManager.sendBroadcast(intent);
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    getLogTag();
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        });
    }

    /**
     * Get a flat list of names and server IDs available for connections.
     * @param udn is empty string ("") to get all the devices or single specific UDN getting from the other interface
     */
    public void getServerList(final String udn, final ServerListCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        RemoteAccessUtils.checkNotNullArgs(udn, callback);
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no open session this returns an empty ServerList without an RPC, so the
                    // callback gets a count of 0 rather than an error.
                    final ServerList list = fetchServerListFor(WebApiProxyClient.this, udn);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            getLogTag();
                            callback.onServerList(list);
                        }
                    });
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    getLogTag();
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        });
    }

    /**
     * Get detail info about the connection with the given remote device.
     *
     * @param udn: UDN of recording device
     */
    public void getConnectionInfo(final String udn, final ConnectionInfoCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        RemoteAccessUtils.checkNotNullArgs(udn, callback);
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result is null when no session is open, and that null is passed to
                    // onConnectionInfo. A UDN missing from connectedUdns yields a NOT_CONNECTED
                    // info without an RPC.
                    final P2pConnectionInfo connectionInfo = fetchConnectionInfoFor(WebApiProxyClient.this, udn);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            getLogTag();
                            callback.onConnectionInfo(connectionInfo);
                        }
                    });
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    getLogTag();
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        });
    }
    /**
     * Get a flat list of connection descriptions known to the service.
     */
    public void getConnectionList(final ConnectionListCallback callback) {
        // Unlike the other requests, this one runs no argument check before queuing.
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without an open session this is an empty result with a count of 0, not an
                    // error.
                    final DeviceListResult result = fetchConnectionListFor(WebApiProxyClient.this);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            getLogTag();
                            callback.onConnectionList(result);
                        }
                    });
                } catch (RpcExecutionException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (RpcCallException e) {
                    getLogTag();
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    getLogTag();
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        });
    }

// CALLBACKS
    public interface ConnectCallback extends ErrorCallback {
        void onSuccess();
    }

    /**
     * disconnect accepts null in place of this callback and then reports nothing on success.
     */
    public interface DisconnectCallback extends ErrorCallback {
        void onSuccess();
    }

    public interface VirtualServerCallback extends ErrorCallback {
        void onSuccess();
    }

    public interface ResultCallback extends ErrorCallback {
        void onResult(ResultInfo resultInfo);
    }

    public interface VirtualServerListCallback extends ErrorCallback {
        void onVirtualServerList(int status, List<String> names, List<String> urls);
    }

    /**
     * Called on the RA thread with the info parsed by fetchServerInfo.
     */
    public interface VirtualServerInfoCallback extends ErrorCallback {
        void onVirtualServerInfo(WebAPIVirtualServerInfo info);
    }

    /**
     * Receives the ServerList on the RA thread. It is empty with a count of 0 when no session is
     * open.
     */
    public interface ServerListCallback extends ErrorCallback {
        void onServerList(ServerList result);
    }

    public interface ConnectionInfoCallback extends ErrorCallback {
        void onConnectionInfo(P2pConnectionInfo connectInfo);
    }

    public interface ConnectionListCallback extends ErrorCallback {
        void onConnectionList(DeviceListResult result);
    }

// INTERNAL METHODS
    public final void broadcastTemporaryDisconnect(String udn) {
        // eventListener calls this for OnDisconnected. It only broadcasts, and it leaves
        // connectedUdns and the session untouched.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(RAManager.getInstance().getContext());
        Intent intent = new Intent(ACTION_TEMPORARY_DISCONNECTED);
        intent.putExtra(EXTRA_UDN, udn);
        instance.sendBroadcast(intent);
    }

    /**
     * eventListener calls this for OnErrorOccured. It sends Disconnect on the executor and then
     * announces ACTION_DISCONNECTED whatever the RPC's outcome.
     */
    public final void disconnectAndBroadcast(final String udn) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(RAManager.getInstance().getContext());
        runOnRaExecutor(new Runnable() {
            @Override
            public void run() {
                // Both RPC exceptions are caught, so the broadcast below always goes out. When
                // Disconnect fails, the UDN stays in connectedUdns.
                try {
                    sendDisconnectFor(WebApiProxyClient.this, udn);
                } catch (RpcExecutionException e) {
                    getLogTag();
                    getLogTag();
                } catch (RpcCallException e) {
                    getLogTag();
                    getLogTag();
                }
                Intent intent = new Intent(ACTION_DISCONNECTED);
                intent.putExtra(EXTRA_UDN, udn);
                broadcastManager.sendBroadcast(intent);
            }
        });
    }

    /**
     * Requires an open session and blocks until the service answers or connectTimeout expires.
     */
    public final void sendConnect(String deviceId, String udn)
            throws RpcExecutionException, RpcCallException {
        if (!connected) {
            // Code 3 is the value every precondition check in this class uses when connected is
            // false.
            throw new RpcExecutionException(3);
        }
        TpBundle args = new TpBundle();
        // deviceId goes in as an ID value and udn as Description. Later Disconnect and
        // GetConnectionInfo calls pass the same udn under Description.
        args.setValue_ID("DeviceID", deviceId);
        args.setValue_String("Description", udn);
        invokeVoidWithTimeout("Connect", args, RemoteAccessUtils.getLocalId(), connectTimeout);
        // This line runs only if the invoke did not throw, so failed connects are never recorded.
        connectedUdns.add(udn);
    }

    public final void sendCreateVirtualServer(String name, String id)
            throws RpcExecutionException, RpcCallException {
        if (!connected) {
            throw new RpcExecutionException(3);
        }
        TpBundle args = new TpBundle();
        args.setValue_String("Description", name);
        // A null or empty id sends the request with no ID key at all.
        if (!TextUtils.isEmpty(id)) {
            args.setValue_String("ID", id);
        }
        // let the service create the virtual services automatically
        args.setValue_UInt32("AutoCreateVirtualServices", 1L);
        invokeVoidWithTimeout("CreateVirtualServer", args, RemoteAccessUtils.getLocalId(), createVirtualServerTimeout);
    }

    /**
     * There are three outcomes: null with no session, a NOT_CONNECTED info built locally for an
     * unrecorded UDN, or an info parsed from the service's reply.
     */
    public final P2pConnectionInfo fetchConnectionInfo(String udn)
            throws RpcCallException, RpcExecutionException, UnexpectedResponseException {
        if (!connected) {
            // the session is not started
            return null;
        }
        // This local check means UDNs connected through other paths always read as NOT_CONNECTED
        // here.
        if (!connectedUdns.contains(udn)) {
            return new P2pConnectionInfo(udn, null, P2pType.UNDEFINED, WebAPIConnectState.NOT_CONNECTED);
        }
        TpBundle args = new TpBundle();
        args.setValue_String("Description", udn);
        TpBundle result = invokeWithResult("GetConnectionInfo",
                args, RemoteAccessUtils.getLocalId());
        try {
            // The raw DeviceID bytes become a String with the platform default charset.
            byte[] deviceID = result.getValue_Data("DeviceID");
            // An unknown type or state value throws UndefinedEnumException from getType, which is
            // mapped below exactly like a missing key.
            P2pType p2pConnectType = P2pType.getType(result.getValue_UInt32("P2PConnectType"));
            WebAPIConnectState state = WebAPIConnectState.getType(result.getValue_UInt32("State"));
            return new P2pConnectionInfo(udn, new String(deviceID), p2pConnectType, state);
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (UndefinedEnumException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Fetch the list of connection descriptions known to the service.
     * @return DeviceListResult
     */
    public final DeviceListResult fetchConnectionList()
            throws UnexpectedResponseException, RpcExecutionException, RpcCallException {
        if (!connected) {
            return new DeviceListResult(0, new ArrayList<String>(0));
        }
        // GetConnectionList takes no arguments, so null is sent.
        TpBundle result = invokeWithResult("GetConnectionList", null, RemoteAccessUtils.getLocalId());
        try {
            // Count is read as an unsigned 32-bit value into a long and then cast to int for list
            // capacity. With Count 3, keys for indexes 0, 1 and 2 are read.
            long count = result.getValue_UInt32("Count");
            List<String> udns = new ArrayList<String>((int)count);
            // One StringBuilder is reused for every key and passed to formatIndexedKey on each
            // pass.
            StringBuilder keyBuilder = new StringBuilder();
            for (long i = 0; i < count; i++) {
                udns.add(result.getValue_String(
                        RemoteAccessUtils.formatIndexedKey(keyBuilder, "ConnectionDescription", i)));
            }
            // The count given to DeviceListResult is the one reported by the service. It equals
            // the list size whenever parsing reaches this line.
            return new DeviceListResult(count, udns);
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Get information of the virtual server specified by device UDN and server ID
     * @throws RpcExecutionException
     * @throws RpcCallException
     * @throws UnexpectedResponseException
     */
    public final WebAPIVirtualServerInfo fetchServerInfo(String udn, String serverId)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        if (!connected) {
            // Unlike fetchServerList and fetchConnectionList, this throws when no session is open
            // instead of returning an empty value.
            throw new RpcExecutionException(3);
        }
        TpBundle args = new TpBundle();
        // This request uses the key ConnectionDescription for the UDN, whereas the other requests
        // use Description.
        args.setValue_String("ConnectionDescription", udn);
        if (!TextUtils.isEmpty(serverId)) {
            args.setValue_String("ID", serverId);
        }
        TpBundle result = invokeWithResult("GetServerInfo",
                args, RemoteAccessUtils.getLocalId());
        try {
            String serverName = result.getValue_String("Name");
            // The server ID is read with getValue_ID, whereas fetchServerList reads ServerID as
            // raw data.
            String taskId = result.getValue_ID("ID");
            // ServiceCount drives the outer loop, and each service then reports its own
            // ServicePortCount for the inner loop.
            long serviceCount = result.getValue_UInt32("ServiceCount");

            StringBuilder keyBuilder = new StringBuilder();
            // param for the service
            List<WebAPIVirtualServiceInfo> services =
                    new ArrayList<WebAPIVirtualServiceInfo>((int) serviceCount);

            // For example, with ServiceCount 2 where service 0 has one port and service 1 has
            // none, one set of seven port keys is read for s=0 and none for s=1.
            for (long s = 0; s < serviceCount; s++) {
                // param for service
                String serviceName = result.getValue_String(
                        RemoteAccessUtils.formatIndexedKey(keyBuilder, "ServiceName", s));
                String serviceURL = result.getValue_String(
                        RemoteAccessUtils.formatIndexedKey(keyBuilder, "ServiceURL", s));
                // This per-service port count sizes the seven lists and bounds the inner loop.
                long servicePortCount = result.getValue_UInt32(
                        RemoteAccessUtils.formatIndexedKey(keyBuilder, "ServicePortCount", s));
                // param for port
                List<String> servicePortDescription
                        = new ArrayList<String>((int) servicePortCount);
                List<String> servicePortAddr
                        = new ArrayList<String>((int) servicePortCount);
                List<Long> servicePortPortNumber
                        = new ArrayList<Long>((int) servicePortCount);
                List<String> servicePortRemoteAddr
                        = new ArrayList<String>((int) servicePortCount);
                List<Long> servicePortRemotePortNumber
                        = new ArrayList<Long>((int) servicePortCount);
                List<Long> servicePortCryptoType
                        = new ArrayList<Long>((int) servicePortCount);
                List<Long> servicePortFilterType
                        = new ArrayList<Long>((int) servicePortCount);
                // The seven lists are kept parallel, so entry sp in each one describes the same
                // port. A single missing key aborts the whole fetch.
                for (long sp = 0; sp < servicePortCount; sp++) {
                    servicePortDescription.add(result.getValue_String(
                            RemoteAccessUtils.formatIndexedKey2(keyBuilder, "ServicePortDescription",
                                    s, sp)));
                    servicePortAddr.add(result.getValue_String(
                            RemoteAccessUtils.formatIndexedKey2(keyBuilder, "ServicePortAddr",
                                    s, sp)));
                    servicePortPortNumber.add(result.getValue_UInt32(
                            RemoteAccessUtils.formatIndexedKey2(keyBuilder, "ServicePortPortNumber",
                                    s, sp)));
                    servicePortRemoteAddr.add(result.getValue_String(
                            RemoteAccessUtils.formatIndexedKey2(keyBuilder, "ServicePortRemoteAddr",
                                    s, sp)));
                    servicePortRemotePortNumber.add(result.getValue_UInt32(
                            RemoteAccessUtils.formatIndexedKey2(keyBuilder, "ServicePortRemotePortNumber",
                                    s, sp)));
                    servicePortCryptoType.add(result.getValue_UInt32(
                            RemoteAccessUtils.formatIndexedKey2(keyBuilder, "ServicePortCryptoType",
                                    s, sp)));
                    servicePortFilterType.add(result.getValue_UInt32(
                            RemoteAccessUtils.formatIndexedKey2(keyBuilder, "ServicePortFilterType",
                                    s, sp)));
                }

                // add service info
                services.add(new WebAPIVirtualServiceInfo(
                        serviceName,
                        serviceURL,
                        servicePortCount,
                        servicePortDescription,
                        servicePortAddr,
                        servicePortPortNumber,
                        servicePortRemoteAddr,
                        servicePortRemotePortNumber,
                        servicePortCryptoType,
                        servicePortFilterType
                ));
            }
            // add server info
            return new WebAPIVirtualServerInfo(udn, serverName, taskId, serviceCount, services);
        } catch (InvalidKeyException e) {
            // Any missing key or wrong value type anywhere in the nested reply becomes
            // UnexpectedResponseException, and no partial info is returned.
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Get a flat list of server names and server IDs available for connection.
     * @throws UnexpectedResponseException
     * @throws RpcExecutionException
     * @throws RpcCallException
     */
    public final ServerList fetchServerList(String udn)
            throws UnexpectedResponseException, RpcExecutionException, RpcCallException {
        if (!connected) {
            // Without a session this returns a count of 0 and two empty lists, with no RPC made.
            return new ServerList(0, new ArrayList<String>(0), new ArrayList<String>(0));
        }
        TpBundle args = new TpBundle();
        args.setValue_String("Description", udn);
        TpBundle result = invokeWithResult("GetServerList", args, RemoteAccessUtils.getLocalId());
        try {
            // This one count bounds both the name pass and the ID pass below.
            long serverCount = result.getValue_UInt32("Count");

            List<String> serverNames = new ArrayList<String>((int) serverCount);
            StringBuilder keyBuilder = new StringBuilder();
            for (long i = 0; i < serverCount; i++) {
                serverNames.add(result.getValue_String(
                        RemoteAccessUtils.formatIndexedKey(keyBuilder, "ServerName", i)));
            }

            // Names and IDs are read in two passes over the same indexes, so entry i in each list
            // belongs to server i. The second pass uses its own builder.
            List<String> serverIds = new ArrayList<String>((int) serverCount);
            StringBuilder keyBuilderID = new StringBuilder();
            for (long i = 0; i < serverCount; i++) {
                // Each ServerID is raw data converted with the platform default charset.
                byte[] serverID = result.getValue_Data(
                        RemoteAccessUtils.formatIndexedKey(keyBuilderID, "ServerID", i));
                serverIds.add(new String(serverID));
            }
            return new ServerList(serverCount, serverNames, serverIds);
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Called only from connect, after startSession. Both timeout fields on this instance are
     * overwritten.
     */
    public final void fetchWorstTimeouts()
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        if (!connected) {
            throw new RpcExecutionException(3);
        }
        TpBundle result = invokeWithResult("GetWorstTimeouts", null, RemoteAccessUtils.getLocalId());
        try {
            // If this read succeeds and the next one fails, connectTimeout is already updated
            // while createVirtualServerTimeout keeps its old value. Nothing resets these values
            // when the session stops.
            this.connectTimeout = result.getValue_UInt32("ConnectWorstTimeout");
            this.createVirtualServerTimeout =
                    result.getValue_UInt32("CreateVirtualServerWorstTimeout");
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Reached through sendDisconnectFor and terminate. It needs an open session and blocks for at
     * most connectTimeout.
     */
    private void disconnectDevice(String udn)
            throws RpcExecutionException, RpcCallException {
        if (!connected) {
            throw new RpcExecutionException(3);
        }
        TpBundle args = new TpBundle();
        args.setValue_String("Description", udn);
        invokeVoidWithTimeout("Disconnect", args, RemoteAccessUtils.getLocalId(), connectTimeout);
        // Runs only after Disconnect returns, and it removes one occurrence of udn.
        connectedUdns.remove(udn);
    }

    @Override
    public String getServiceName() {
        // Used as the key when eventListener is added to and removed from RAManager.
        return "telepathy.device.webapiproxy.client";
    }

    @Override
    public void terminate() {
        // Each device is disconnected in turn, with errors ignored, before the list is cleared
        // and the session stopped.
        for (String udn : new ArrayList<String>(connectedUdns)) {
            // The loop iterates a copy because disconnectDevice removes entries from
            // connectedUdns, which would otherwise break iteration over the live list.
            try {
                disconnectDevice(udn);
            } catch (RpcExecutionException e) {
                // ignored while terminating
            } catch (RpcCallException e) {
                // ignored while terminating
            }
        }
        // Clearing here also drops UDNs whose Disconnect failed above, leaving the list empty
        // before the session stops.
        connectedUdns.clear();
        try {
            // When connected is already false, stopSession does nothing.
            stopSession();
        } catch (RpcExecutionException e) {
            // ignored while terminating
        } catch (RpcCallException e) {
            // ignored while terminating
        }
    }

    /**
     * Being synchronized with stopSession, concurrent connects send Start only once. The listener
     * is registered before Start, so early events are caught. connected turns true only after
     * Start succeeds, so a failed Start is retried by the next connect, which registers the
     * listener again.
     */
    private synchronized void startSession()
            throws RpcExecutionException, RpcCallException {
        if (!connected) {
            RAManager.getInstance().addEventListener(getServiceName(), eventListener);
            invokeVoid("Start", null, RemoteAccessUtils.getLocalId());
            connected = true;
            RAManager.getInstance().registerTerminable(this);
        }
    }

    private synchronized void stopSession()
            throws RpcExecutionException, RpcCallException {
        if (connected) {
            // connected is cleared and the listener removed even when Stop throws.
            try {
                // The finally block clears connected and removes the listener whether or not Stop
                // succeeds.
                invokeVoid("Stop", null, RemoteAccessUtils.getLocalId());
            } finally {
                connected = false;
                RAManager.getInstance().removeEventListener(getServiceName());
            }
        }
    }

    /**
     * Only onEvent acts on anything. It dispatches on the event id and reads the UDN from
     * Description, the key Connect used.
     */
    public final TpAnyTimeListener.Stub eventListener = new TpAnyTimeListener.Stub() {
        @Override
        public int onEvent(String id, String callSign, TpBundle args) throws RemoteException {
            String method;
            // Events with a null id or null args are skipped.
            if ((id != null) && (args != null)) {
                try {
                    switch (id) {
                    case "OnDisconnected":
                        method = args.getValue_String("Description");
                        getLogTag();
                        // A service-reported disconnect only broadcasts
                        // ACTION_TEMPORARY_DISCONNECTED, and the UDN stays recorded as connected.
                        notifyDisconnectedFor(
                                WebApiProxyClient.this, method);
                        break;
                    case "OnReConnected":
                        // The Description is read but nothing else is done. A missing key still
                        // lands in the catch below.
                        method = args.getValue_String("Description");
                        getLogTag();
                        break;
                    case "OnErrorOccured":
                        method = args.getValue_String("Description");
                        getLogTag();
                        // An error event starts a full disconnect of that UDN on the executor,
                        // followed by ACTION_DISCONNECTED.
                        notifyErrorFor(
                                WebApiProxyClient.this, method);
                        break;
                    case "OnServiceChanged":
                        // For this event the DeviceID value is read, and no other action follows.
                        method = args.getValue_String("DeviceID");
                        getLogTag();
                        break;
                    default:
                        getLogTag();
                        break;
                    }
                } catch (InvalidKeyException e) {
                    getLogTag();
                    getLogTag();
                } catch (InvalidParameterException e) {
                    getLogTag();
                    getLogTag();
                }
            } else {
                getLogTag();
            }
            // onEvent returns 0 in every case.
            return 0;
        }
        @Override
        public int onSysEvent(int arg0, TpBundle args) throws RemoteException {
            // System events, RPC and message callbacks are accepted and answered with 0 without
            // looking at their arguments.
            return 0;
        }
        @Override
        public int onRPC(String arg0, String arg1, long arg2, TpBundle args)
                throws RemoteException {
            return 0;
        }
        @Override
        public int onMsg(String arg0, String arg1, TpBundle args) throws RemoteException {
            return 0;
        }
    };

// accessors
    public static String getLogTag() {
        // This method has no side effects and only returns logTag.
        return logTag;
    }
    public static void startSessionFor(WebApiProxyClient client)
            throws RpcExecutionException, RpcCallException {
        // Each ...For wrapper passes its arguments straight to the matching instance method on the
        // given client, and exceptions propagate unchanged.
        client.startSession();
    }
    public static void fetchWorstTimeoutsFor(WebApiProxyClient client)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        client.fetchWorstTimeouts();
    }
    public static void sendConnectFor(WebApiProxyClient client, String deviceId, String udn)
            throws RpcExecutionException, RpcCallException {
        client.sendConnect(deviceId, udn);
    }
    public static void notifyDisconnectedFor(WebApiProxyClient client, String udn) {
        client.broadcastTemporaryDisconnect(udn);
    }

    public static void notifyErrorFor(WebApiProxyClient client, String udn) {
        client.disconnectAndBroadcast(udn);
    }

    public static void sendDisconnectFor(WebApiProxyClient client, String udn)
            throws RpcExecutionException, RpcCallException {
        // Through this wrapper, code outside the class reaches the private disconnectDevice.
        client.disconnectDevice(udn);
    }

    public static void sendCreateVirtualServerFor(WebApiProxyClient client, String name, String id)
            throws RpcExecutionException, RpcCallException {
        client.sendCreateVirtualServer(name, id);
    }

    public static DeviceListResult fetchConnectionListFor(WebApiProxyClient client)
            throws UnexpectedResponseException, RpcExecutionException, RpcCallException {
        return client.fetchConnectionList();
    }

    public static P2pConnectionInfo fetchConnectionInfoFor(WebApiProxyClient client, String udn)
            throws RpcCallException, RpcExecutionException, UnexpectedResponseException {
        return client.fetchConnectionInfo(udn);
    }

    public static ServerList fetchServerListFor(WebApiProxyClient client, String udn)
            throws UnexpectedResponseException, RpcExecutionException, RpcCallException {
        return client.fetchServerList(udn);
    }

    public static WebAPIVirtualServerInfo fetchServerInfoFor(
            WebApiProxyClient client, String udn, String serverId)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        return client.fetchServerInfo(udn, serverId);
    }
}
