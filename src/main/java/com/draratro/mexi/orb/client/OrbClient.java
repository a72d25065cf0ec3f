package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.json.JsonArgumentException;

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
     * Reconnects the underlying connection.
     */
    public void reconnect() {
        connection.clearListener();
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
             final OrbTypes.NotificationFlags flags,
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
             final OrbTypes.NotificationFlags flags,
             final ResponseListener listener,
             int timeout) {
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // The serialized flags become the single positional parameter.
        JSONArray params = new JSONArray();
        JsonUtil.JsonArgs.addValue(params, OrbTypes.NotificationFlags.NotificationFlagsCodec.FlagsSerializer.serialize(flags));

        return sendRequest("switchNotifications", params, "1.0", new ResultHandler(listener) {
            @Override
            public void onResult(JSONArray results) throws JsonArgumentException {
                // The response must carry exactly one result; anything else is reported as
                // ILLEGAL_RESPONSE without calling onEvent.
                if(results == null || results.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                } else {
                    listener.onEvent(OrbTypes.SwitchResult.ResultParser.ResultConverter.convert(JsonUtil.JsonArgs.getObject(results, 0)));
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
                    if (!isTransportOpen()) {
                        OrbLog.verboseWithUri(logTag, uri, "Suppress callback for closed transport");
                        return;
                    }
                    handleJsonResponse(handler, id, response);
                }

                @Override
                public void onStatus(Status status) {
                    if (!isTransportOpen()) {
                        OrbLog.verboseWithUri(logTag, uri, "Suppress callback for closed transport");
                        return;
                    }
                    failWithStatus(handler, id, status);
                }
            }, id, request, timeout, context, headers);
        }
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

                List<OrbTypes.MethodType> methodTypes = new ArrayList<OrbTypes.MethodType>();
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
                        methodTypes.add(new OrbTypes.MethodType() {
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

                listener.onBatch(methodTypes.toArray(new OrbTypes.MethodType[methodTypes.size()]));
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
