/*
 * Connects to remote devices through a device-proxy RPC service, queries connection, port-forward
 * and virtual DMS state, and turns the service's events into local broadcasts. Each public request
 * method first checks that RAManager is started, then queues a runnable with runOnRaExecutor. That
 * runnable opens a session with startSession if none is open, makes its RPCs through the invoke
 * helpers, and posts the result with runOnRaThread or reports failures through notifyError or
 * notifyErrorCode. A reply with CLEANUP_ERROR_CODE stops the session so the next request starts a
 * fresh one, while connect instead disconnects the device and retries once. The singleton shares
 * the session flag, subscription flag, context and connectionStates across requests and events,
 * and terminate undoes all of them.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DlnaProxy extends RpcServiceBase implements Terminable {

    /**
     * Thrown by requestConnect when the Connect reply has no connection type but carries a Reason.
     * connect maps TIME_NOT_ADJUSTED and NUM_CONNECTIONS_EXCEEDED_MAXIMUM to their own RAError
     * values and reports every other reason as UNDEFINED.
     */
    public static class ConnectServerSideException extends Exception {
        private static final long serialVersionUID = 3155847819076397879L;
        private final DlnaProxyRejectedReason reason;
        public ConnectServerSideException(DlnaProxyRejectedReason reason) {
            this.reason = reason;
        }
    }
    /**
     * Thrown by connectToDevice in place of stopping the session when Connect fails with
     * CLEANUP_ERROR_CODE and cleanup is forbidden. As an RpcExecutionException it keeps the
     * server's error code, and connect catches it to disconnect the device and retry.
     */
    public static class CleanupRequiredException extends RpcExecutionException {
        private static final long serialVersionUID = -5744939134199103321L;
        public CleanupRequiredException(int errorCode) {
            super(errorCode);
        }
    }

    /**
     * Set on first use by getInstance.
     */
    public static DlnaProxy instance;

    public static final String TAG = "DlnaProxy";

    /**
     * Device IDs for which an OnConnected event was seen. Only forwardConnectionEvent adds or
     * removes entries, and terminate reads the key set to know which devices to disconnect.
     */
    public final ConcurrentHashMap<String, Boolean> connectionStates = new ConcurrentHashMap<String, Boolean>();
    /**
     * Set by updateSubscription(true) and cleared by updateSubscription(false). While it is null,
     * onEvent drops every event and connectToDevice skips its ACTION_ON_CONNECTED broadcast.
     */
    public Context context = null;
    /**
     * True only after a Subscribe RPC succeeded, so repeated connects do not subscribe again.
     */
    public boolean subscribed = false;
    /**
     * Holds RecommendedConnectRpcTimeout from the Start reply and is passed as the Connect RPC
     * timeout. It stays zero until a session has started.
     */
    public int recommendedConnectTimeout = 0;
    /**
     * Whether a server session is open. startSession sets it only after Start succeeds, and
     * stopSession clears it even when Stop throws.
     */
    public boolean started = false;

    // RPC error code that requires the current session to be cleaned up.
    public static final int CLEANUP_ERROR_CODE = 3;

    // Actions used for sending local broadcasts.
    public static final String ACTION_ON_CONNECTED = "com.draratro.tvsideview.remoteaccess.DlnaProxy.OnConnected";
    public static final String ACTION_ON_DISCONNECTED = "com.draratro.tvsideview.remoteaccess.DlnaProxy.OnDisconnected";
    /**
     * The virtual DMS actions carry a VirtualDMS under EXTRA_VIRTUAL_DMS. The connection actions
     * carry a ServerConnection under EXTRA_SERVER_CONNECTION.
     */
    public static final String ACTION_VIRTUAL_DMS_CREATED = "com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSCreated";
    public static final String ACTION_VIRTUAL_DMS_DESTROYED = "com.draratro.tvsideview.remoteaccess.DlnaProxy.OnVirtualDMSDestroyed";

    // Extra keys sent along broadcasted events.
    public static final String EXTRA_SERVER_CONNECTION = "com.draratro.tvsideview.remoteaccess.DlnaProxy.ServerConnection";
    public static final String EXTRA_VIRTUAL_DMS = "com.draratro.tvsideview.remoteaccess.DlnaProxy.VirtualDMS";

    /**
     * Synchronized on the class, so two concurrent first calls still create only one instance.
     */
    public static synchronized DlnaProxy getInstance() {
        if (instance == null) {
            instance = new DlnaProxy();
        }
        return instance;
    }

    /**
     * onConnected receives the type the server chose. Errors from session start, subscription,
     * connect or a server rejection are reported through notifyError or notifyErrorCode.
     */
    public static interface ConnectCallback extends ErrorCallback {
        @Override
        public abstract void onError2(RAError error);

        public abstract void onConnected(ConnectionType type);
    }

    public static interface DisconnectCallback extends ErrorCallback {
        public abstract void onSuccess();
    }

    public static interface UpdateCallback extends ErrorCallback {
        public abstract void onSuccess();
    }

    public interface ConnectionStatesCallback extends ErrorCallback {
        public abstract void onConnectionStates(List<ConnectionInfo> connections);
    }

    /**
     * Receives one LongRange per port forward connection, built from that entry's idle time and
     * connection ID.
     */
    public interface PortForwardConnectionsCallback extends ErrorCallback {
        public abstract void onPortForwardConnections(List<LongRange> portForwardConnections);
    }

    public interface PortForwardStatesCallback extends ErrorCallback {
        public abstract void onPortForwardStates(List<PortForwardSession> portForwardStates);
    }

    public interface VirtualDmsListCallback extends ErrorCallback {
        public abstract void onVirtualDmsList(List<VirtualDMS> virtualDms);
    }

    /**
     * Adds the device specified by 'deviceID' to the connection pool. Upon success, a local
     * broadcast will be issued with the 'ACTION_ON_CONNECTED' action.
     *
     * @param deviceID Identifier of the device to connect to
     * @param preferredTypes The preferred connection types to use in the given order.
     */
    public void connect(final String deviceID, final ConnectCallback callback,
            final ConnectionType... preferredTypes) {
        // All RPC work happens in this runnable, in a fixed order: open the session, ensure the
        // event subscription, then connect. A failing step reports to the callback and ends the
        // run. A successful connect reports from inside connectToDevice, not here.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startSession();
                } catch (final RpcException e) {
                    // Session start failures end the run before any subscription or connect is
                    // attempted.
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }

                // Subscribing before connecting lets OnConnected and OnDisconnected events update
                // connectionStates. Any result other than SUCCESS aborts the connect, such as
                // NOT_INITIALIZED when no context could be obtained or UNDEFINED when Subscribe
                // fails.
                RAError error = updateSubscription(true);
                switch (error) {
                case SUCCESS:
                    break;
                default:
                    notifyError(callback, error);
                    return;
                }

                // The first attempt forbids cleanup, so a CLEANUP_ERROR_CODE reply surfaces as
                // CleanupRequiredException. The device is then disconnected and Connect is retried
                // once with cleanup allowed. On that retry, a second such reply stops the session
                // and is reported as an ordinary RpcException code. If disconnectDevice throws,
                // the retry is skipped and its error is reported the same way.
                try {
                    try {
                        connectToDevice(deviceID, callback, true, preferredTypes);
                    } catch (final CleanupRequiredException e) {
                        // Disconnect the stale connection and retry once.
                        disconnectDevice(deviceID);
                        connectToDevice(deviceID, callback, false, preferredTypes);
                    }
                } catch (final ConnectServerSideException e) {
                    // Only two rejection reasons have their own RAError; every other reason
                    // becomes UNDEFINED.
                    switch (e.reason) {
                    case TIME_NOT_ADJUSTED:
                        notifyError(callback, RAError.SERVER_TIME_NOT_ADJUSTED);
                        break;
                    case NUM_CONNECTIONS_EXCEEDED_MAXIMUM:
                        notifyError(callback, RAError.NUM_CONNECTIONS_EXCEEDED);
                        break;
                    default:
                        notifyError(callback, RAError.UNDEFINED);
                    }
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                } catch (final NoValueException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                }
            }
        };

        // These checks run on the calling thread before anything is queued. If checkStarted
        // returns false, nothing is queued, and deviceID goes through checkNotNullArgs before
        // runOnRaExecutor gets the runnable.
        final RAManager m = RAManager.getInstance();
        if (!m.checkStarted(callback)) {
            return;
        }
        RemoteAccessUtils.checkNotNullArgs(deviceID);
        runOnRaExecutor(r);
    }

    /**
     * Requests that the device specified by 'deviceID' be removed from the connection pool.
     *
     * @param deviceID Identifier of the device to disconnect
     */
    public void disconnect(final String deviceID, final DisconnectCallback callback) {
        // Opens the session if needed and sends Disconnect. Unlike the query methods, it does not
        // stop the session on CLEANUP_ERROR_CODE and only reports the code. connectionStates is
        // not touched here; the entry is removed when the OnDisconnected event arrives.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startSession();
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }

                try {
                    disconnectDevice(deviceID);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                }
            }
        };

        final RAManager m = RAManager.getInstance();
        if (!m.checkStarted(callback)) {
            return;
        }
        RemoteAccessUtils.checkNotNullArgs(deviceID);
        runOnRaExecutor(r);
    }

    /**
     * Fetching an updated series of ConnectionInfo objects for all connected devices.
     *
     * @param callback The callback to call.
     */
    public void getConnectionStates(final ConnectionStatesCallback callback) {
        // With a null device ID, fetchConnectionStates omits the DeviceID parameter, so the reply
        // covers all devices.
        getConnectionStatesFor(null, callback);
    }

    /**
     * Fetching an updated series of ConnectionInfo objects. If the deviceID is
     * null, then all connected devices will fall in the result. Otherwise,
     * if a certain device is desired, the deviceID argument can be used.
     *
     * @param deviceID Identifier of the desired device (or null for all).
     * @param callback The callback to call.
     */
    public void getConnectionStatesFor(final String deviceID, final ConnectionStatesCallback callback) {
        // Follows the query pattern: start the session, fetch, post the list through
        // runOnRaThread, and turn each failure type into an error callback.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startSession();
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }

                try {
                    // The list is empty when the reply's Count is zero.
                    final List<ConnectionInfo> result = fetchConnectionStates(deviceID);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConnectionStates(result);
                        }
                    });
                } catch (final RpcExecutionException e) {
                    // CLEANUP_ERROR_CODE marks the session as unusable. stopSession clears started
                    // even if Stop fails, so the next request's startSession sends a fresh Start.
                    // The code is reported to the callback either way.
                    if (e.getErrorCode() == CLEANUP_ERROR_CODE) {
                        try {
                            stopSession();
                        } catch (final RpcException f) {
                            // Ignored; the original error is reported below.
                        }
                    }
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final RpcCallException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final UndefinedEnumException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        };

        final RAManager m = RAManager.getInstance();
        if (!m.checkStarted(callback)) {
            return;
        }
        // No argument check is made here, since a null deviceID is allowed and means all devices.
        runOnRaExecutor(r);
    }

    /**
     * Fetching port forward connections matching the given value.
     *
     * @param deviceUuid Value sent as the description filter.
     * @param callback The callback to call.
     */
    public void getPortForwardConnections(final String deviceUuid,
            final PortForwardConnectionsCallback callback) {
        // Sends deviceUuid as the Description filter of GetPortForwardConnectionState; failures
        // are handled as in getConnectionStatesFor.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startSession();
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }

                try {
                    final List<LongRange> result = fetchPortForwardConnections(
                            deviceUuid);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPortForwardConnections(result);
                        }
                    });
                } catch (final RpcExecutionException e) {
                    // Same session reset as in getConnectionStatesFor, so the next request starts
                    // a new session.
                    if (e.getErrorCode() == CLEANUP_ERROR_CODE) {
                        try {
                            stopSession();
                        } catch (final RpcException f) {
                            // Ignored; the original error is reported below.
                        }
                    }
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final RpcCallException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        };

        final RAManager m = RAManager.getInstance();
        if (!m.checkStarted(callback)) {
            return;
        }
        // deviceUuid is checked on the calling thread because fetchPortForwardConnections always
        // sends it as the Description parameter.
        RemoteAccessUtils.checkNotNullArgs(deviceUuid);
        runOnRaExecutor(r);
    }

    /**
     * Fetching port forward states of all devices.
     *
     * @param callback The callback to call.
     */
    public void getPortForwardStates(final PortForwardStatesCallback callback) {
        // The null is passed straight to setValue_ID as DeviceID, since fetchPortForwardStates has
        // no null check, unlike the other fetch methods.
        getPortForwardStatesFor(null, callback);
    }

    /**
     * Fetching port forward states of a specific device.
     *
     * @param deviceUuid Identifier of the desired device.
     * @param callback The callback to call.
     */
    public void getPortForwardStatesFor(final String deviceUuid,
            final PortForwardStatesCallback callback) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startSession();
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }

                try {
                    final List<PortForwardSession> result = fetchPortForwardStates(deviceUuid);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPortForwardStates(result);
                        }
                    });
                } catch (final RpcExecutionException e) {
                    if (e.getErrorCode() == CLEANUP_ERROR_CODE) {
                        try {
                            stopSession();
                        } catch (final RpcException f) {
                            // Ignored; the original error is reported below.
                        }
                    }
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final RpcCallException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        };

        final RAManager m = RAManager.getInstance();
        if (!m.checkStarted(callback)) {
            return;
        }
        runOnRaExecutor(r);
    }

    /**
     * Fetching an updated list of all virtual DMS objects.
     *
     * @param callback The callback to call.
     */
    public void getVirtualDmsList(final VirtualDmsListCallback callback) {
        // A null device ID leaves out the DeviceID filter, so entries for every running DMS are
        // requested.
        getVirtualDmsListFor(null, callback);
    }

    /**
     * Fetching an updated list of the virtual DMS object of
     * a specific DMS server whose device ID matches the one provided in
     * 'deviceID'. If 'deviceID' is omitted the virtual DMS of all running DMS
     * will be returned.
     *
     * @param deviceID The device ID of the DMS server. Can be null to fetch all virtual DMS entries.
     * @param callback The callback to call.
     */
    public void getVirtualDmsListFor(final String deviceID, final VirtualDmsListCallback callback) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startSession();
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }

                try {
                    final List<VirtualDMS> result = fetchVirtualDmsList(deviceID);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onVirtualDmsList(result);
                        }
                    });
                } catch (final RpcExecutionException e) {
                    if (e.getErrorCode() == CLEANUP_ERROR_CODE) {
                        try {
                            stopSession();
                        } catch (final RpcException f) {
                            // Ignored; the original error is reported below.
                        }
                    }
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final RpcCallException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                }
            }
        };

        final RAManager m = RAManager.getInstance();
        if (!m.checkStarted(callback)) {
            return;
        }
        runOnRaExecutor(r);
    }

    /**
     * Sends UpdateVirtualDMSList with the given mode's val. Only success or failure reaches the
     * callback; no list is returned, and a cleanup error code resets the session as in the query
     * methods.
     */
    public void updateVirtualDmsList(final UpdateMode mode, final UpdateCallback callback) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    startSession();
                } catch (final RpcException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                    return;
                } catch (final UnexpectedResponseException e) {
                    notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                    return;
                }

                try {
                    sendVirtualDmsUpdate(mode);
                    runOnRaThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final RpcExecutionException e) {
                    if (e.getErrorCode() == CLEANUP_ERROR_CODE) {
                        try {
                            stopSession();
                        } catch (final RpcException f) {
                            // Ignored; the original error is reported below.
                        }
                    }
                    notifyErrorCode(callback, e.getErrorCode());
                } catch (final RpcCallException e) {
                    notifyErrorCode(callback, e.getErrorCode());
                }
            }
        };

        final RAManager m = RAManager.getInstance();
        if (!m.checkStarted(callback)) {
            return;
        }
        runOnRaExecutor(r);
    }

    @Override
    public String getServiceName() {
        // Also used as the key under which subscribe adds, and unsubscribe removes, eventListener
        // in RAManager.
        return "telepathy.device.dlnaproxy.client";
    }

    @Override
    public void terminate() {
        // The keys are copied before clear so the devices can still be disconnected afterward.
        // Clearing first leaves the map empty even if some disconnects fail.
        final Set<String> devices = new HashSet<String>(connectionStates.keySet());
        connectionStates.clear();
        // Unsubscribes and drops the context before disconnecting, so later events are not
        // broadcast.
        updateSubscription(false);
        // Each failure is ignored, so the remaining devices and the session stop are still
        // attempted.
        for (final String device : devices) {
            try {
                disconnectDevice(device);
            } catch (final RpcException e) {
                // Best effort while shutting down.
            }
        }
        try {
            stopSession();
        } catch (final RpcException e) {
            // Best effort while shutting down.
        }
    }

    /**
     * Builds a VirtualDMS from an event bundle and sends it as a local broadcast with the created
     * or destroyed action. A missing key or bad parameter drops the whole event, and nothing is
     * broadcast.
     */
    public static void broadcastVirtualDms(final TpBundle msg, final boolean isCreation, final LocalBroadcastManager broadcaster) {
        try {
            final String deviceID                 = msg.getValue_ID("DeviceID");
            final String uuid                     = msg.getValue_String("UUID");
            final String originalUuid             = msg.getValue_String("OriginalUUID");
            // Only creation events are read for port and path. Example: a creation event with
            // LocationURLPort 8200 gives port 8200, while a destruction event gives -1 and a null
            // path without reading either key.
            final int locationUrlPort             = isCreation ? (int) msg.getValue_UInt32("LocationURLPort") : -1;
            final String locationUrlPath          = isCreation ? msg.getValue_String("LocationURLPath") : null;

            final VirtualDMS serverInfo = new VirtualDMS(deviceID, uuid, originalUuid, locationUrlPort, locationUrlPath);
            final String action = isCreation ? ACTION_VIRTUAL_DMS_CREATED : ACTION_VIRTUAL_DMS_DESTROYED;

            final Intent i = new Intent(action);
            i.putExtra(EXTRA_VIRTUAL_DMS, serverInfo);
            broadcaster.sendBroadcast(i);
        } catch (final InvalidKeyException e) {
            // Malformed event; ignored.
        } catch (final InvalidParameterException e) {
            // Malformed event; ignored.
        }
    }

    /**
     * Subscribes when yes is true and unsubscribes otherwise, returning SUCCESS or an error code.
     * To subscribe it must hold a context, fetched after ensureStarted, and it returns
     * NOT_INITIALIZED without subscribing if ensureStarted fails. Synchronized so the subscribed
     * flag and context change together.
     */
    private synchronized RAError updateSubscription(final boolean yes) {
        // Check whether we have a reference to the application's context.
        final RAManager m = RAManager.getInstance();
        if (yes && context == null) {
            if (!m.ensureStarted()) {
                return RAError.NOT_INITIALIZED;
            } else {
                context = m.getContext();
            }
        }

        RAError result = RAError.UNDEFINED;

        // Subscribe to DlnaProxy events; also, make sure that we're
        // unsubscribed when RemoteAccess is shut down.
        if (yes) {
            // This runs before the subscribed check, so every call with yes registers again,
            // including repeats while already subscribed.
            m.registerTerminable(this);
            if (subscribed) {
                result = RAError.SUCCESS;
            } else {
                try {
                    subscribe();
                    // The flag is set only after Subscribe succeeds, so a failed attempt is made
                    // again on the next connect.
                    subscribed = true;
                    result = RAError.SUCCESS;
                } catch (final RpcException e) {
                    result = RAError.UNDEFINED;
                }
            }
        } else {
            if (subscribed) {
                try {
                    unsubscribe();
                    result = RAError.SUCCESS;
                } catch (final RpcException e) {
                    result = RAError.UNDEFINED;
                } finally {
                    // Cleared even when Unsubscribe throws. unsubscribe has already removed the
                    // listener before its RPC, and a later subscribe adds it again.
                    subscribed = false;
                }
            } else {
                result = RAError.SUCCESS;
            }
            // Release the reference to the application's context.
            context = null;
        }

        return result;
    }

    /**
     * Returns at once while a session is open. Otherwise it sends Start and stores the recommended
     * timeout, then sets started and registers for termination. A reply missing that key throws
     * UnexpectedResponseException and leaves started false, so the next call retries Start.
     * Synchronized with stopSession so both act on one value of started.
     */
    public final synchronized void startSession() throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        if (started) {
            return;
        }
        try {
            final TpBundle result = invokeWithResult("Start", null, RemoteAccessUtils.getLocalId());
            // The UInt32 value is cast to int, so a value above Integer.MAX_VALUE would become
            // negative.
            recommendedConnectTimeout = (int) result.getValue_UInt32("RecommendedConnectRpcTimeout");
            started = true;
            final RAManager m = RAManager.getInstance();
            m.registerTerminable(this);
        } catch (final InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (final InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Does nothing without a session. The finally block clears started even when Stop throws, so
     * the session counts as closed and the next startSession sends Start again.
     */
    private synchronized void stopSession() throws RpcExecutionException, RpcCallException {
        if (!started) {
            return;
        }
        try {
            invokeVoid("Stop", null, RemoteAccessUtils.getLocalId());
        } finally {
            started = false;
        }
    }

    /**
     * The listener is added before the Subscribe RPC, so events arriving right after it already
     * find a listener. If the RPC throws, the listener stays added and subscribed stays false.
     */
    public final void subscribe() throws RpcExecutionException, RpcCallException {
        final RAManager m = RAManager.getInstance();
        m.addEventListener(getServiceName(), eventListener);
        invokeVoid("Subscribe", null, RemoteAccessUtils.getLocalId());
    }

    /**
     * The listener is removed before the Unsubscribe RPC, so events stop reaching onEvent even if
     * the RPC fails.
     */
    public final void unsubscribe() throws RpcExecutionException, RpcCallException {
        final RAManager m = RAManager.getInstance();
        m.removeEventListener(getServiceName());
        invokeVoid("Unsubscribe", null, RemoteAccessUtils.getLocalId());
    }

    public final void sendVirtualDmsUpdate(final UpdateMode mode) throws RpcExecutionException, RpcCallException {
        final TpBundle params = new TpBundle();
        params.setValue_UInt32("UpdateMode", mode.val);
        invokeVoid("UpdateVirtualDMSList", params, RemoteAccessUtils.getLocalId());
    }

    /**
     * Registers the device as a P2P connection, asks the server to connect, then posts the
     * ACTION_ON_CONNECTED broadcast and onConnected. The registration happens before the RPC and
     * is kept when the connect fails. forbidCleanup decides how a CLEANUP_ERROR_CODE reply is
     * handled: true throws CleanupRequiredException for the caller to retry, and false stops the
     * session and rethrows the original exception.
     */
    public final void connectToDevice(final String deviceID, final ConnectCallback callback,
            final boolean forbidCleanup, final ConnectionType... preferredTypes)
                    throws NoValueException, ConnectServerSideException,
                    CleanupRequiredException, RpcExecutionException, P2pConnectException,
                    RpcCallException, UnexpectedResponseException {
        // Register this device as an active P2P connection.
        final SystemManager m = SystemManager.getInstance();
        m.addP2pConnectionIgnoringLegacy(deviceID);

        // Request that the addressed device be added to the connection pool.
        ConnectionType type = null;
        try {
            type = requestConnect(deviceID, preferredTypes, recommendedConnectTimeout);
        } catch (final RpcExecutionException e) {
            if (CLEANUP_ERROR_CODE == e.getErrorCode()) {
                if (forbidCleanup) {
                    throw new CleanupRequiredException(e.getErrorCode());
                } else {
                    try {
                        stopSession();
                    } catch (final RpcException f) {
                        // Ignored; the original error is rethrown below.
                    }
                }
            }
            // Reached for every RpcExecutionException not turned into CleanupRequiredException,
            // including the cleanup case with forbidCleanup false after the session was stopped.
            throw e;
        }

        // Notify listeners of the new connection.
        final ConnectionType connectionType = type;
        // context is read when the runnable runs, not when it is queued. If it has been cleared in
        // between, the broadcast is skipped but onConnected is still called. The broadcast carries
        // a ServerConnection with the chosen type and no disconnection reason.
        runOnRaThread(new Runnable() {
            @Override
            public void run() {
                final Context context = DlnaProxy.this.context;
                if (context != null) {
                    final Intent intent = new Intent(ACTION_ON_CONNECTED);
                    intent.putExtra(EXTRA_SERVER_CONNECTION,
                            new ServerConnection(deviceID, connectionType, null));
                    final LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
                    lm.sendBroadcast(intent);
                }
                callback.onConnected(connectionType);
            }
        });
    }

    /**
     * Sends Disconnect for one device. connectionStates is changed only when the OnDisconnected
     * event arrives.
     */
    public final void disconnectDevice(final String deviceID)
            throws RpcExecutionException, RpcCallException {
        final TpBundle params = new TpBundle();
        params.setValue_ID("DeviceID", deviceID);
        invokeVoid("Disconnect", params, RemoteAccessUtils.getLocalId());
    }

    /**
     * Builds and sends the Connect RPC and returns the type the server chose. It throws
     * ConnectServerSideException when the reply has a Reason instead of a type, NoValueException
     * when it has neither, and UnexpectedResponseException on a bad parameter.
     */
    public final ConnectionType requestConnect(final String deviceID,
            final ConnectionType[] preferredTypes, final int recommendedTimeout)
                    throws RpcExecutionException, NoValueException, ConnectServerSideException,
                    RpcCallException, UnexpectedResponseException {
        // Set parameters for Connect RPC call.
        final TpBundle params = new TpBundle();
        params.setValue_ID("DeviceID", deviceID);
        // The pool flag and pool timeout are fixed values sent with every Connect.
        params.setValue_UInt32("UseP2PConnectionPool", 1);
        params.setValue_Int32("P2PConnectionPoolTimeout", 3);

        // Prepare a pointer to result in case we encounter an RPC exception.
        TpBundle result = null;

        try {
            // Configure preferred connection types that the client may use.
            final int numTypes = preferredTypes == null
                    ? 0 : preferredTypes.length;
            // A null or empty preferredTypes sends no type keys at all. Example: two types A and B
            // set P2PConnectTypeCount to 2 and write A.val and B.val under the keys
            // formatIndexedKey builds from P2PConnectType with indexes 0 and 1.
            if (numTypes > 0) {
                params.setValue_UInt32("P2PConnectTypeCount", numTypes);

                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < numTypes; ++i) {
                    final String key = RemoteAccessUtils.formatIndexedKey(sb, "P2PConnectType", i);
                    params.setValue_UInt32(key, preferredTypes[i].val);
                }
            }

            try {
                // recommendedTimeout is normally the value startSession stored, and it is zero if
                // no session has started.
                result = invokeWithResultTimeout("Connect", params,
                        RemoteAccessUtils.getLocalId(), recommendedTimeout);
            } catch (final RpcFailureWithResultException e) {
                // A failure with error code 201 still carries a response, which is read below as
                // if the call had succeeded. Any other code is rethrown to the caller.
                if (e.getErrorCode() != 201) {
                    throw e;
                }
                result = e.getResponse();
            }

            ConnectionType type = null;
            // Read the connection type chosen by the server.
            try {
                // A missing P2PConnectType key means the server rejected the connection, and the
                // Reason key then chooses between ConnectServerSideException and NoValueException.
                type = ConnectionType.getType(
                        result.getValue_UInt32("P2PConnectType"));
            } catch (final InvalidKeyException e) {
                try {
                    // Without a connection type the connection was rejected,
                    // so throw the reason given in the response.
                    final DlnaProxyRejectedReason reason = DlnaProxyRejectedReason.getReason(
                            result.getValue_UInt32("Reason"));
                    throw new ConnectServerSideException(reason);
                } catch (final InvalidKeyException f) {
                    throw new NoValueException();
                }
            }
            return type;
        } catch (final InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    public final List<ConnectionInfo> fetchConnectionStates(final String deviceID)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        // Set parameters for GetConnectionState RPC call.
        final TpBundle params = new TpBundle();
        // Without a device ID the request has no DeviceID key, so the reply covers all devices.
        if (deviceID != null) {
            params.setValue_ID("DeviceID", deviceID);
        }

        try {
            final TpBundle result = invokeWithResult("GetConnectionState",
                    params, RemoteAccessUtils.getLocalId());
            // Loop through result and add every connection.
            final StringBuilder sb = new StringBuilder();
            final List<ConnectionInfo> ret = new ArrayList<ConnectionInfo>();
            // Count is read again at each loop test. Example: Count 2 with no P2PConnectType for
            // entry 1 gives two ConnectionInfo objects, the second with a null type. A missing
            // DeviceID or ConnectionState key instead fails the whole call as
            // UnexpectedResponseException.
            for (int i = 0; i < result.getValue_UInt32("Count"); ++i) {
                final String key1 = RemoteAccessUtils.formatIndexedKey(sb, "DeviceID", i);
                final String id = result.getValue_ID(key1);
                final String key2 = RemoteAccessUtils.formatIndexedKey(sb, "ConnectionState", i);
                final ConnectionStage stage = ConnectionStage.getStage(result.getValue_UInt32(key2));
                ConnectionType type = null;
                try {
                    final String key3 = RemoteAccessUtils.formatIndexedKey(sb, "P2PConnectType", i);
                    type = ConnectionType.getType(result.getValue_UInt32(key3));
                } catch (final InvalidKeyException e) {
                    // The data is optional, so this catch is empty.
                }
                ret.add(new ConnectionInfo(id, stage, type));
            }
            return ret;
        } catch (final InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (final InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    public final List<LongRange> fetchPortForwardConnections(final String uuid)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        final TpBundle params = new TpBundle();
        // The uuid goes out only as the Description filter; no DeviceID is sent.
        params.setValue_String("Description", uuid);
        try {
            final TpBundle result = invokeWithResult("GetPortForwardConnectionState",
                    params, RemoteAccessUtils.getLocalId());
            final List<LongRange> ret = new ArrayList<LongRange>();
            // Loop through result and add every connection specified.
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.getValue_UInt32("Count"); ++i) {

                final String key1 = RemoteAccessUtils.formatIndexedKey(sb, "IdleTime", i);
                final long idle = result.getValue_UInt32(key1);

                final String key2 = RemoteAccessUtils.formatIndexedKey(sb, "ConnectionID", i);
                final long id = result.getValue_UInt64(key2);

                // The idle time is the first LongRange argument and the 64-bit connection ID the
                // second.
                ret.add(new LongRange(idle, id));
            }
            return ret;
        } catch (final InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (final InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    public final List<PortForwardSession> fetchPortForwardStates(final String deviceUuid)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {
        final TpBundle params = new TpBundle();
        // deviceUuid is passed to setValue_ID even when null, as it is from getPortForwardStates.
        params.setValue_ID("DeviceID", deviceUuid);
        try {
            final TpBundle result = invokeWithResult("GetPortForwardState", params, RemoteAccessUtils.getLocalId());
            final List<PortForwardSession> ret = new ArrayList<PortForwardSession>();
            // Loop through result and add every host specified; entries with unknown enum values are skipped.
            final StringBuilder sb = new StringBuilder();
            // Example: with Count 3, where entry 1 has an undefined State, the list holds entries
            // 0 and 2. Keys read before a skipped enum must still exist, because a missing key in
            // any entry fails the whole call as UnexpectedResponseException.
            for (int i = 0; i < result.getValue_UInt32("Count"); ++i) {
                final String key1 = RemoteAccessUtils.formatIndexedKey(sb, "UpnpDeviceUuid", i);
                final String uuid = result.getValue_String(key1);

                final String key2 = RemoteAccessUtils.formatIndexedKey(sb, "BindAddr", i);
                final String bindAddress = result.getValue_String(key2);

                final String key3 = RemoteAccessUtils.formatIndexedKey(sb, "BindPort", i);
                final long bindPort = result.getValue_UInt32(key3);

                final String key4 = RemoteAccessUtils.formatIndexedKey(sb, "DeviceID", i);
                final String connectionUuid = result.getValue_ID(key4);

                final String key5 = RemoteAccessUtils.formatIndexedKey(sb, "RemoteAddr", i);
                final String remoteAddress = result.getValue_String(key5);

                final String key6 = RemoteAccessUtils.formatIndexedKey(sb, "RemotePort", i);
                final long remotePort = result.getValue_UInt32(key6);

                final String key7 = RemoteAccessUtils.formatIndexedKey(sb, "CryptoType", i);
                final CryptType type;
                try {
                    type = CryptType.getType(result.getValue_UInt32(key7));
                } catch (final UndefinedEnumException e) {
                    continue;
                }

                final String key8 = RemoteAccessUtils.formatIndexedKey(sb, "Description", i);
                final String description = result.getValue_String(key8);

                final String key9  = RemoteAccessUtils.formatIndexedKey(sb, "P2PConnectType", i);
                final ConnectionType connectionType;
                try {
                    connectionType = ConnectionType.getType(result.getValue_UInt32(key9));
                } catch (final UndefinedEnumException e) {
                    continue;
                }

                final String key10 = RemoteAccessUtils.formatIndexedKey(sb, "State", i);
                final PortForwardState state;
                try {
                    state = PortForwardState.getState(result.getValue_UInt32(key10));
                } catch (final UndefinedEnumException e) {
                    continue;
                }

                final String key11 = RemoteAccessUtils.formatIndexedKey(sb, "IdleTime", i);
                final long idleTime = result.getValue_UInt32(key11);

                ret.add(new PortForwardSession(description, connectionUuid,
                        connectionType,
                        state,
                        idleTime,
                        bindAddress, bindPort, remoteAddress, remotePort,
                        uuid, type));
            }
            return ret;
        } catch (final InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (final InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Each entry needs all five keys, and one missing key fails the whole call. The UInt32 port is
     * cast to int; a null deviceID sends no filter.
     */
    public final List<VirtualDMS> fetchVirtualDmsList(final String deviceID)
            throws RpcExecutionException, RpcCallException, UnexpectedResponseException {

        final TpBundle params = new TpBundle();

        if (deviceID != null) {
            params.setValue_ID("DeviceID", deviceID);
        }

        try {
            final TpBundle result = invokeWithResult("GetVirtualDMSInfo", params, RemoteAccessUtils.getLocalId());
            final List<VirtualDMS> ret = new ArrayList<VirtualDMS>();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < result.getValue_UInt32("Count"); ++i) {
                final String key1 = RemoteAccessUtils.formatIndexedKey(sb, "DeviceID", i);
                final String dmsID = result.getValue_ID(key1);

                final String key2 = RemoteAccessUtils.formatIndexedKey(sb, "UUID", i);
                final String uuid = result.getValue_String(key2);

                final String key3 = RemoteAccessUtils.formatIndexedKey(sb, "OriginalUUID", i);
                final String originalUUID = result.getValue_String(key3);

                final String key4 = RemoteAccessUtils.formatIndexedKey(sb, "LocationURLPort", i);
                final int urlPort = (int) result.getValue_UInt32(key4);

                final String key5 = RemoteAccessUtils.formatIndexedKey(sb, "LocationURLPath", i);
                final String urlPath = result.getValue_String(key5);

                final VirtualDMS dms = new VirtualDMS(dmsID, uuid, originalUUID, urlPort, urlPath);

                ret.add(dms);
            }
            return ret;
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Added by subscribe and removed by unsubscribe. Only onEvent acts, and every method returns
     * 0.
     */
    public final TpAnyTimeListener.Stub eventListener = new TpAnyTimeListener.Stub() {
        @Override
        public int onMsg(final String client, final String fromDeviceID, final TpBundle msg) throws RemoteException {
            return 0;
        }

        @Override
        public int onRPC(final String client, final String fromDeviceID, final long rpcId, final TpBundle msg) throws RemoteException {
            return 0;
        }

        @Override
        public int onSysEvent(final int eventType, final TpBundle bundle) throws RemoteException {
            return 0;
        }

        @Override
        public int onEvent(final String method, final String sender, final TpBundle msg) throws RemoteException {

            // Events are dropped while no context is held, that is, before
            // updateSubscription(true) or after updateSubscription(false).
            final Context context = DlnaProxy.this.context;
            if (context == null) {
                return 0;
            }

            if (method == null || msg == null) {
                return 0;
            }

            final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
            // Forward connection and virtual DMS events as local broadcasts.
            switch (method) {
                case "OnConnected":
                    forwardConnectionEvent(msg, true, broadcaster);
                    break;
                case "OnDisconnected":
                    forwardConnectionEvent(msg, false, broadcaster);
                    break;
                case "OnVirtualDMSCreated":
                    broadcastVirtualDms(msg, true, broadcaster);
                    break;
                case "OnVirtualDMSDestroyed":
                    broadcastVirtualDms(msg, false, broadcaster);
                    break;
                // Method names other than the four above are ignored.
                default:
                    break;
            }

            return 0;
        }
    };

    /**
     * Updates connectionStates from a connection event, and for disconnects also broadcasts
     * ACTION_ON_DISCONNECTED. The connect broadcast comes from connectToDevice instead. An
     * undefined disconnection reason drops the event before connectionStates is touched, so the
     * device stays in the map.
     */
    public final void forwardConnectionEvent(final TpBundle event, final boolean isConnect,
            final LocalBroadcastManager broadcaster) {
        try {
            final String id = event.getValue_ID("DeviceID");
            DisconnectionReason reason = null;
            try {
                // Reason is read only for disconnects, so connect events need no Reason key.
                if (!isConnect) {
                    reason = DisconnectionReason.getReason(
                            event.getValue_UInt32("Reason"));
                }
            } catch (final UndefinedEnumException e1) {
                return;
            }

            if (isConnect) {
                // The value stored is always true; only whether the key is present matters.
                connectionStates.put(id, true);
            } else {
                // Delete our reference from the connection map.
                connectionStates.remove(id);

                // Create a broadcast based on the received message.
                final Intent intent = new Intent(ACTION_ON_DISCONNECTED);
                // The event gives no connection type, so it is null, and the reason is the parsed
                // disconnection reason.
                final ServerConnection serverConnection = new ServerConnection(id, null, reason);
                intent.putExtra(EXTRA_SERVER_CONNECTION, serverConnection);
                broadcaster.sendBroadcast(intent);
            }
        } catch (final InvalidKeyException e) {
            // Malformed event; ignored.
        } catch (final InvalidParameterException e) {
            // Malformed event; ignored.
        }
    }
}
