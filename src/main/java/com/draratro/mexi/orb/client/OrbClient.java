package com.draratro.mexi.orb.client;

import com.draratro.mexi.orb.client.common.MethodType;
import com.draratro.mexi.orb.client.common.StatusCallback;
import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.mexi.webapi.NotificationStatusRequest;
import com.draratro.mexi.webapi.NotificationStatusResponse;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for Orb-based request and notification sessions.
 */
public abstract class OrbClient {

    /**
     * Handler to deliver a response or result for the request
     */
    public interface ResponseHandler {
        /**
         * Handles a response
         * @param response contains "result" key, "results" key, "error" key, or "status" key
         */
        void onResponse(JSONObject response);
        /**
         * Handles a status on failing
         * @param status error status
         */
        void onStatus(Status status);
    }
    /**
     * Sentinel meaning "use this client's timeout field". Every setter rejects negative values, so
     * Integer.MIN_VALUE can never be a real timeout, and sendRequestWithHeaders swaps it out
     * before its own negative check.
     */
    public static final int DEFAULT_TIMEOUT = Integer.MIN_VALUE;
    public static final String logTag = "q";
    /**
     * Entry point for server-pushed notifications. A frame whose "method", "version" or "params"
     * is missing, null, of the wrong type, or malformed JSON closes the whole connection. A
     * well-formed frame with no registered handler is only logged and dropped, and the connection
     * stays open.
     */
    public final JsonHandler notificationReceiver = new JsonHandler() {
        @Override
        public void handle(final JSONObject notification) {
            try {
                // Get required fields
                if (notification.isNull("method")  || notification.isNull("version") ||
                    notification.isNull("params")  || !(notification.get("method") instanceof String) ||
                    !(notification.get("version") instanceof String)) {
                    // Params doesn't have expected format
                    OrbLog.warningWithUri(logTag, uri, "ignore illegal params notification");
                    connection.close();
                    return;
                }

                // Get method and version
                final String method =  notification.getString("method");
                final String version = notification.getString("version");
                // Throws JSONException when "params" is not an array, which reaches the outer
                // catch and closes the connection.
                final JSONArray params = notification.getJSONArray("params");
                // A notification carries exactly one argument object; zero or several arguments
                // are treated as malformed.
                if (method == null || version == null || params == null || params.length() != 1) {
                    // Params doesn't have expected format
                    OrbLog.warningWithUri(logTag, uri, "ignore illegal params notification");
                    connection.close();
                    return;
                }

                // Handlers are keyed by the (method, version) pair, so the same method under
                // another version does not match.
                final JsonResultHandler handler = notificationHandlers.get(method, version);
                if (handler == null) {
                    OrbLog.warningWithUriDetail(logTag, uri, "Notification handler is not registered", method + " - " + version);
                    // No handler registered for this notification
                    return; // no callback
                }

                // The policy may run this later or on another thread. That is why the transport
                // state is checked again inside the runnable rather than only here.
                policy.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The transport may have been closed in the meantime
                        if (!isTransportOpen()) {
                            OrbLog.verboseWithUri(logTag, uri, "Suppress notification for closed transport");
                            return;
                        }

                        OrbLog.debugWithUriDetail(logTag, uri, "OnNotify", method + " - " + version);

                        try {
                            // Get requested argument from notification
                            JSONObject arg = JsonUtil.JsonArgs.getObject(params, 0);
                            // Reaching this point the frame was structurally valid. A bad argument
                            // object is only logged and does not close the connection, unlike the
                            // checks above.
                            if (arg == null) {
                                throw new JsonArgumentException("empty notification");
                            } else {
                                handler.onResult(arg);
                            }
                        } catch (JsonArgumentException e) {
                            OrbLog.warningWithUriDetail(logTag, uri, "Failed to parse notification", notification.toString());
                        }
                    }
                });
            } catch (JSONException e) {
                // Any JSON parser exception will be catched here
                OrbLog.warningWithUriDetail(logTag, uri, "Failed to parse notification", notification.toString());
                connection.close();
            }
        }
    };

    /**
     * Owned by this client and created in the constructor. Every send and every open/close goes
     * through it.
     */
    public final TransportConnection connection;
    public final TwoKeyMap<String, String, JsonResultHandler> notificationHandlers;
    /**
     * Captured once at construction. A later OrbClientSettings.setPolicy affects only clients
     * created afterwards.
     */
    public final OrbClientPolicy policy;
    public final ClientContext context;
    /**
     * Public and mutable, but the connection was built from the constructor's value.
     */
    public URI uri;
    /**
     * Per-client default used whenever a request passes DEFAULT_TIMEOUT. It never holds a negative
     * value, because both writers reject negatives.
     */
    public int timeout;

    /**
     * Creates an instance with no cookie feature.
     * @param uri the endpoint of the Orb-based system integrates with the device
     */
    public OrbClient(URI uri) {
        this(NoCookieHandler.getInstance(), uri);
    }

    /**
     * Creates an instance sharing with a {@link CookieAwareClient}.
     * @param uri the endpoint of the Orb-based system integrates with the device
     * @param client the client with the cookie store to be shared
     * @see CookieAwareClient
     */
    public OrbClient(URI uri, CookieAwareClient client) {
        this(client, uri);
    }

    /**
     * Creates an instance sharing with a {@link ClientContext}.
     * @param uri the endpoint of the Orb-based system integrates with the device
     * @param context provides the configurations
     * @see ClientContext
     */
    public OrbClient(ClientContext context, URI uri) {
        // Both arguments are required. The single-argument constructors always supply a context,
        // NoCookieHandler or the shared client.
        if(uri == null || context == null) {
            throw new IllegalArgumentException("Null argument is not allowed");
        } else {
            this.uri = uri;
            this.context = context;
            // Snapshot of the global policy; see the policy field.
            policy = OrbClientSettings.getPolicy();
            connection = new TransportConnection(this, uri);
            notificationHandlers = new TwoKeyMap<String, String, JsonResultHandler>();
            // The per-client request default starts from the session timeout (300,000 ms unless
            // changed), not from OrbClientSettings.getDefaultTimeout().
            timeout = OrbClientSettings.getSessionTimeout();
        }
    }

    /**
     * Creates an instance sharing cookies with the other clients of an {@link OrbSharedInfo}.
     * @param uri the endpoint of the Orb-based system integrates with the device
     * @param sharedInfo the session shared between the clients
     * @param timeout timeout of a request in milliseconds
     */
    public OrbClient(URI uri, OrbSharedInfo sharedInfo, int timeout) {
        this(new SharedInfoContext(sharedInfo, uri), uri);
        setTimeout(timeout);
    }

    /**
     * Creates an instance speaking the given protocol to the endpoint.
     * @param uri the endpoint; its scheme is replaced by the one of the protocol
     * @param sharedInfo the session shared between the clients
     * @param timeout timeout of a request in milliseconds
     * @param protocol HTTP POST or WebSocket
     */
    public OrbClient(URI uri, OrbSharedInfo sharedInfo, int timeout, Protocol protocol) {
        this(withScheme(uri, protocol), sharedInfo, timeout);
    }

    /**
     * Creates an instance keeping its cookies in a {@link SessionContext}.
     * @param uri the endpoint of the Orb-based system integrates with the device
     * @param session the session context
     */
    public OrbClient(URI uri, SessionContext session) {
        this(new PeerClientContext(session), uri);
    }

    private static URI withScheme(URI uri, Protocol protocol) {
        if (uri == null || protocol == null) {
            throw new IllegalArgumentException("Null argument is not allowed");
        }
        try {
            return new URI(protocol.scheme, uri.getSchemeSpecificPart(), uri.getFragment());
        } catch (java.net.URISyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Cookies of an {@link OrbSharedInfo}, shared with the other clients made with it.
     */
    private static final class SharedInfoContext extends ClientContext {
        private final OrbSharedInfo info;
        private final URI uri;

        SharedInfoContext(OrbSharedInfo info, URI uri) {
            if (info == null) {
                throw new IllegalArgumentException("Null argument is not allowed");
            }
            this.info = info;
            this.uri = uri;
        }

        @Override
        public List<java.net.HttpCookie> getCookies() {
            return info.getCookies();
        }

        @Override
        public void updateCookies(Map<String, List<String>> headers) {
            info.storeCookie(uri, headers);
        }
    }

    /**
     * Cookies of a {@link SessionContext}.
     */
    private static final class PeerClientContext extends ClientContext {
        private final PeerContext peer;

        PeerClientContext(PeerContext peer) {
            if (peer == null) {
                throw new IllegalArgumentException("Null argument is not allowed");
            }
            this.peer = peer;
        }

        @Override
        public List<java.net.HttpCookie> getCookies() {
            return peer.getCookies();
        }

        @Override
        public void updateCookies(Map<String, List<String>> headers) {
            peer.updateCookies(headers);
        }
    }

    /**
     * Opens the underlying connection again after it was closed or lost. The listener of the former
     * session is dropped; use {@link #connect(SessionListener)} to be told of the new one.
     */
    public void reconnect() {
        connection.clearListener();
        connect(null);
    }

    /**
     * Returns the current state of the underlying connection.
     * @return connection state
     */
    public ConnectionState getConnectionState() {
        return connection.getState();
    }

    /**
     * Sets the idle timeout of the underlying connection.
     * @param timeout timeout in milliseconds.
     */
    public void setIdleTimeout(int timeout) {
        // Zero is accepted here; only negative values are rejected.
        if (timeout < 0) {
            throw new IllegalArgumentException("Minus value is unacceptable.");
        }

        // Set the timeout.
        connection.setTimeout(timeout);
    }

    /**
     * Sets the default timeout used for requests.
     * @param timeout milliseconds.
     */
    public void setTimeout(int timeout) {
        // Zero is accepted. DEFAULT_TIMEOUT cannot be stored here because it is negative.
        if (timeout < 0) {
            throw new IllegalArgumentException("Minus value is unacceptable.");
        } else {
            this.timeout = timeout;
        }
    }

    /**
     * Registers a handler for the notification.
     * @param method name of the notification
     * @param version version of the notification
     * @param handler to handle notifications
     * @see ResultHandler
     * @see JsonResultHandler
     */
    public void setNotificationHandler(
            String method,
            String version,
            JsonResultHandler handler) {
        // A null handler is a removal request, not an error. Only method and version must be
        // non-null.
        if (method ==  null || version == null) {
            throw new IllegalArgumentException("Null argument is not allowed");
        } else if (handler == null) {
            OrbLog.debugWithUriDetail(logTag, uri, "Remove notification handler", method + " - " + version);
            notificationHandlers.remove(method, version);
        } else {
            OrbLog.debugWithUriDetail(logTag, uri, "Set notification handler", method + " - " + version);
            // Replaces any handler already registered for the same pair.
            notificationHandlers.put(method, version, handler);
        }
    }

    /**
     * Enables notification with flags.
     * @param flags flags for notifications
     * @param listener for a response
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
     public Status switchNotifications(
             final NotificationStatusRequest flags,
             final ResponseListener listener) {
        return switchNotificationsWithTimeout(flags, listener, DEFAULT_TIMEOUT);
    }

    /**
     * Enables notification with flags.
     * @param flags flags for notifications
     * @param listener for a response
     * @param timeout timesout in milliseconds.
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
     public Status switchNotificationsWithTimeout(
             final NotificationStatusRequest flags,
             final ResponseListener listener,
             int timeout) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // The serialized flags become the single positional parameter.
        JSONArray params = new JSONArray();
        JsonUtil.JsonArgs.addValue(params, new NotificationStatusRequest.Converter().toJson(flags));

        return sendRequest("switchNotifications", params, "1.0", new ResultHandler(listener) {
            @Override
            public void onResult(JSONArray results) throws JsonArgumentException {
                // The response must carry exactly one result; anything else is reported as
                // ILLEGAL_RESPONSE without calling onEvent.
                if(results == null || results.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                } else {
                    listener.onEvent(new NotificationStatusResponse.Converter().fromJson(JsonUtil.JsonArgs.getObject(results, 0)));
                }
            }
        }, timeout);
    }

    /**
     * Allows sending of raw Orb request.
     * @param method name
     * @param params arguments of the method
     * @param version
     * @param handler for a response
     * @param timeout timesout in milliseconds.
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
    public Status sendRequest(
            String method,
            JSONArray params,
            String version,
            ResultHandler handler,
            int timeout) {
        // Null headers means no extra HTTP headers.
        return sendRequestWithHeaders(method, params, version, handler, null, timeout);
    }

    /**
     * Allows sending of raw Orb request.
     * @param method name
     * @param params arguments of the method
     * @param version
     * @param handler for a response
     * @param headers add into HTTP headers
     * @param timeout timesout in milliseconds.
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
    public Status sendRequestWithHeaders(
            String method,
            JSONArray params,
            String version,
            final ResultHandler handler,
            Map<String,String> headers,
            int timeout) {
        // Programming errors throw here. A closed transport is instead reported by the return
        // value, and the handler is then never called.
        if(method == null ||
           params == null ||
           version == null ||
           handler == null) {
            throw new IllegalArgumentException("Illegal argument. Is generated code used?");
        } else if(!isTransportOpen()) {
            OrbLog.warningWithUriDetail(logTag, uri, "Transport is closed", method + " " + version);
            return Status.ILLEGAL_STATE;
        } else {
            return dispatch(method, params, version, handler, headers, timeout, true);
        }
    }

    /**
     * Sends the request through the transport, whatever the state of the connection. See
     * {@link #sendRequestWithHeaders} for the checks made before. With checkOpen, answers that
     * come after the transport closed are dropped; an HTTP request of {@link #call} has no
     * connection to close.
     */
    private Status dispatch(
            String method,
            JSONArray params,
            String version,
            final ResultHandler handler,
            Map<String,String> headers,
            int timeout,
            final boolean checkOpen) {
        // The ID is drawn before the timeout is validated. A negative explicit timeout
        // therefore still consumes one ID before the exception.
        final int id = context.generateRequestId();
        // if timeout is not set, set the default.
        if (timeout == DEFAULT_TIMEOUT) {
            timeout = this.timeout;
        }

        if (timeout < 0) {
            throw new IllegalArgumentException("timeout value is less than zero.");
        }
        // The ID ties the response back to this handler. See handleJsonResponse for how each
        // response shape is dispatched.
        String request = buildRequestJson(method, id, params.toString(), version);
        OrbLog.debugWithUri(logTag, uri, "Request transport to send data: " + request);

        return connection.getTransport().sendRequest(new ResponseHandler() {
            @Override
            public void onResponse(JSONObject response) {
                // Once the transport has closed, late responses and statuses are dropped, so
                // the handler may receive neither callback.
                if (checkOpen && !isTransportOpen()) {
                    OrbLog.verboseWithUri(logTag, uri, "Suppress callback for closed transport");
                    return;
                }
                handleJsonResponse(handler, id, response);
            }

            @Override
            public void onStatus(Status status) {
                if (checkOpen && !isTransportOpen()) {
                    OrbLog.verboseWithUri(logTag, uri, "Suppress callback for closed transport");
                    return;
                }
                failWithStatus(handler, id, status);
            }
        }, id, request, timeout, context, headers);
    }

    /**
     * Sends a request of a generated service client.
     * @param method name
     * @param params arguments of the method
     * @param version version of the method
     * @param callback the callback the proxy reports to
     * @param proxy gets the results, or the status when the request fails
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
    public Status call(String method, JSONArray params, String version, CallbackHandler callback,
            CallbackProxy proxy) {
        return call(method, params, version, proxy, DEFAULT_TIMEOUT);
    }

    /**
     * Sends a request of a generated service client. Over HTTP each request stands alone, so no
     * {@link #connect(SessionListener)} is needed; over WebSocket the connection must be open.
     * @param method name
     * @param params arguments of the method
     * @param version version of the method
     * @param proxy gets the results, or the status when the request fails
     * @param timeout timeout in milliseconds, or {@link #DEFAULT_TIMEOUT}
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
    public Status call(String method, JSONArray params, String version, final CallbackProxy proxy,
            int timeout) {
        return callWithHeader(method, params, version, proxy, null, timeout);
    }

    /**
     * Sends a request of a generated service client with additional HTTP headers.
     * @param method name
     * @param params arguments of the method
     * @param version version of the method
     * @param callback the callback the proxy reports to
     * @param proxy gets the results, or the status when the request fails
     * @param headers add into HTTP headers, or null
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
    public Status callWithHeader(String method, JSONArray params, String version,
            CallbackHandler callback, CallbackProxy proxy, Map<String, String> headers) {
        return callWithHeader(method, params, version, proxy, headers, DEFAULT_TIMEOUT);
    }

    /**
     * Sends a request of a generated service client with additional HTTP headers. See
     * {@link #call(String, JSONArray, String, CallbackProxy, int)}.
     * @param headers add into HTTP headers, or null
     */
    public Status callWithHeader(String method, JSONArray params, String version,
            final CallbackProxy proxy, Map<String, String> headers, int timeout) {
        if (method == null || params == null || version == null || proxy == null) {
            throw new IllegalArgumentException("Illegal argument. Is generated code used?");
        }
        final ResultHandler handler = new ResultHandler(new StatusCallback() {
            @Override
            public void handleStatus(int status, String message) {
                proxy.handleStatus(status, message);
            }
        }) {
            @Override
            public void onResult(JSONArray results) {
                proxy.handleResult(results);
            }
        };
        if (connection.protocol == Protocol.HTTP_POST) {
            return dispatch(method, params, version, handler, headers, timeout, false);
        }
        return sendRequestWithHeaders(method, params, version, handler, headers, timeout);
    }

    /**
     * remove all notification handlers that was added by {@link #setNotificationHandler(String, String, JsonResultHandler)}}.
     */
    public void clearNotificationHandlers() {
        notificationHandlers.clear();
    }

    /**
     * Closes the connection.
     */
    public void closeConnection() {
        connection.close();
    }

    /**
     * Checks whether the transport is open.
     * @return true if the transport is open
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isTransportOpen() {
        return connection.isOpen();
    }

    /**
     * Connects server.
     *
     * @param listener to handle connection state changing.
     * @return the status
     */
    public Status connect(final SessionListener listener) {
        return connection.open(notificationReceiver, listener);
    }

    /**
     * Encodes a plain text into base64.
     * @param assign text
     * @return encoded string
     * @throws UnsupportedOperationException if #encodeBase64 is not implemented
     */
    public final String encodeBase64(String assign) {
        return policy.encodeBase64(assign);
    }

    /**
     * Gets types of methods of the target device.
     * @param assign
     * @param listener for a response
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
    public Status getMethodTypes(
            final String assign,
            final BatchListener listener) {
        return getMethodTypesWithTimeout(assign, listener, DEFAULT_TIMEOUT);
    }

    /**
     * Gets types of methods of the target device.
     * @param assign
     * @param listener for a response
     * @param timeout timesout in milliseconds.
     * @return Status - {@link Status#OK} or {@link Status#ILLEGAL_STATE}
     */
    public Status getMethodTypesWithTimeout(
            final String assign,
            final BatchListener listener,
            int timeout) {
        if((assign == null) ||
           (listener == null)) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();
        params.put(assign);
        // Single positional parameter: the assign string.
        return sendRequest("getMethodTypes", params, "1.0", new ResultHandler(listener) {
            @Override
            public void onResult(JSONArray results) {
                OrbLog.debugWithUri(logTag, uri, "getMethodTypes: handleResult");

                List<MethodType> methodTypes = new ArrayList<MethodType>();
                // Each entry is expected as [name, [argNames], [argTypes], returnType]. An entry
                // that is an array of another length is skipped silently. An entry that is not an
                // array, or a non-string inside one, fails the whole batch.
                for(int i = 0; i < results.length(); i++) {
                    try {
                        final JSONArray rawType = results.getJSONArray(i);
                        // Check array length
                        if(rawType == null ||
                           rawType.length() != 4) {
                            continue;
                        }

                        // Get argument names
                        JSONArray names = rawType.getJSONArray(1);
                        final String[] argNames = new String[names.length()];
                        for(int n = 0; n < names.length(); n++) {
                            argNames[n] = names.getString(n);
                        }

                        // Get argument type names
                        JSONArray types = rawType.getJSONArray(2);
                        final String[] argTypes = new String[types.length()];
                        for(int n = 0; n < types.length(); n++) {
                            argTypes[n] = types.getString(n);
                        }

                        // Build methods
                        methodTypes.add(new MethodType() {
                            {
                                super.name = rawType.getString(0);
                                super.argNames = argNames;
                                super.argTypes = argTypes;
                                super.returnType = rawType.getString(3);
                            }
                        });
                    } catch (JSONException e) {
                        // One bad entry discards the entries parsed so far; onBatch is not called.
                        OrbLog.warningWithUri(logTag, uri, "Caught JSON parsing error: " + results.toString());
                        listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), Status.ILLEGAL_RESPONSE.toMessage());
                        return;
                    }
                }

                listener.onBatch(methodTypes.toArray(new MethodType[methodTypes.size()]));
            }
        }, timeout);
    }

    /**
     * Gets the URI of the endpoint.
     * @return target endpoint
     */
    public URI getUri() {
        return uri;
    }

    /**
     * Gets supported versions of the target device.
     * @param listener for a response
     */
    public Status getVersions(final StringArrayCallback listener) {
        return getVersionsWithTimeout(listener, DEFAULT_TIMEOUT);
    }

    /**
     * Gets supported versions of the target device.
     * @param listener for a response
     * @param timeout timesout in milliseconds.
     */
    public Status getVersionsWithTimeout(final StringArrayCallback listener, int timeout) {
        if(listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        return sendRequest("getVersions", new JSONArray(), "1.0",
                new ResultHandler(listener) {
                @Override
                public void onResult(JSONArray results) {
                    OrbLog.debugWithUri(logTag, uri, "getVersions: handleResult");
                    // Expects [[v1, v2, ...]]: a single element that is itself an array of
                    // strings.
                    if(results == null ||
                       results.length() != 1) {
                        listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                              Status.ILLEGAL_RESPONSE.toMessage());
                    } else {
                        try {
                            JSONArray rawVersions = results.getJSONArray(0);
                            String[] versions = new String[rawVersions.length()];
                            for(int i = 0; i < rawVersions.length(); i++) {
                                versions[i] = rawVersions.getString(i);
                            }
                            listener.onStrings(versions);
                        } catch (JSONException e) {
                            OrbLog.warningWithUri(logTag, uri, "Caught JSON parcing error: " + results.toString());
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                                  Status.ILLEGAL_RESPONSE.toMessage());
                        }
                    }
                }
            }, timeout);
    }

    /**
     * Gets an instance provides the configurations.
     * @return the instance
     */
    public ClientContext getContext() {
        return context;
    }

    /**
     * Gets the policy.
     * @return the policy
     */
    public OrbClientPolicy getPolicy() {
        return policy;
    }

    /**
     * Dispatch precedence is "error", then "status", then "result", then "results"; only the first
     * key present is used. "error" and "status" must each be a two-element [code, message] array.
     */
    public final void handleJsonResponse(final ResultHandler handler, final int requestId, JSONObject json) {
        try {
            OrbLog.verboseWithUri(logTag, uri, "handleJsonResponse for request ID " + requestId);
            if (json.has("error")) {
                JSONArray error = JsonUtil.JsonArgs.getArray(json, "error");
                if(error.length() != 2) {
                    throw new JsonArgumentException("Array length mismatch");
                }
                handleStatus(handler, requestId, JsonUtil.JsonArgs.getInt(error, 0), JsonUtil.JsonArgs.getString(error, 1));
            } else if (json.has("status")) {
                JSONArray status = JsonUtil.JsonArgs.getArray(json, "status");
                if(status.length() != 2) {
                    throw new JsonArgumentException("Array length mismatch");
                }
                handleStatus(handler, requestId, JsonUtil.JsonArgs.getInt(status, 0), JsonUtil.JsonArgs.getString(status, 1));
            } else if (json.has("result")) {
                deliverResult(handler, JsonUtil.JsonArgs.getArray(json, "result"));
            } else if (json.has("results")) {
                deliverResult(handler, JsonUtil.JsonArgs.getArray(json, "results"));
            } else {
                OrbLog.warningWithUri(logTag, uri, "response does NOT have any of following keys. \"result\"/\"results\"/\"error\"/\"status\" " + requestId);
                // On a full-duplex transport a response with none of the keys is only logged, and
                // the request's handler is not called.
                if(!connection.isFullDuplex()) {
                    failWithStatus(handler, requestId, Status.ILLEGAL_RESPONSE);
                }
            }
        } catch (JsonArgumentException e) {
            OrbLog.warningWithUri(logTag, uri, "Caught JSON parsing exception for request ID " + requestId);
            // The failure is reported to the request only on a non full-duplex transport.
            if(!connection.isFullDuplex()) {
                failWithStatus(handler, requestId, Status.ILLEGAL_RESPONSE);
            }
        }
    }

    /**
     * A JsonArgumentException thrown by onResult becomes an ILLEGAL_RESPONSE status on the same
     * handler. Any other exception propagates out of the policy's execute.
     */
    public final void deliverResult(final ResultHandler handler, final JSONArray result) {
        policy.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.onResult(result);
                } catch (JsonArgumentException e) {
                    OrbLog.warningWithUriDetail(logTag, uri, "Caught JSON parcing error: ", result.toString());
                    handler.notifyStatus(Status.ILLEGAL_RESPONSE.toInt(), Status.ILLEGAL_RESPONSE.toMessage());
                }
            }
        });
    }

    /**
     * Every status goes through here, including server "error" and "status" replies, so all are
     * logged at warning level.
     */
    public final void handleStatus(final ResultHandler handler, int requestId, final int code, final String message) {
        OrbLog.warningWithUriDetail(logTag, uri, "handleStatus for request ID " + requestId, message);
        policy.execute(new Runnable() {
            @Override
            public void run() {
                handler.notifyStatus(code, message);
            }
        });
    }

    public final void failWithStatus(final ResultHandler handler, final int requestId, final Status status) {
        handleStatus(handler, requestId, status.toInt(), status.toMessage());
    }

    /**
     * Values are inserted verbatim. method and version are wrapped in quotes and are not escaped,
     * so they must not contain quotes or backslashes. params must already be JSON array text.
     * Example: ("getVersions", 5, "[]", "1.0") gives
     * {"method":"getVersions","params":[],"id":5,"version":"1.0"}.
     */
    public static String buildRequestJson(String method, Integer id, String params, String version) {
        return "{" +
        "\"method\":\"" + method + "\"," +
        "\"params\":" + params + "," +
        "\"id\":" + id + "," +
        "\"version\":\"" + version + "\"" +
        "}";
    }
}
