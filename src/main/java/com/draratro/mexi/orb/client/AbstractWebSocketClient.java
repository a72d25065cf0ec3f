package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base class to provide a common implementation of WebSocket transport clients.
 *
 * <p><h3>Implementation detail</h3><br>
 * Each API request is performed as follows. </p>
 *
 * <p><B>1. Send</B><br>
 * This part is implemented in <code>AbstractWebSocketClient.send(~)</code>.</p>
 * <ul>
 * <li>Save a <code>Handler</code> to receive the API response with its ID into request map.</li>
 * <li>Send the API request via <code>sendMessage(~)</code>.</li>
 * </ul>
 *
 * <p><B>2. onMessage</B><br>
 * This part is implemented in AbstractWebSocketClient.onMessage(~).</p>
 * <ul>
 * <li>Receive the API response from the server.</li>
 * <li>Get original <code>Handler</code> by response ID.</li>
 * <li>Call <code>onResponse(~)</code> of saved <code>Handler</code>.</li>
 * </ul>
 *
 * @see ApiInfo
 * @see OrbClient.ResultHandler
 */
abstract class AbstractWebSocketClient implements TransportClient {
    static final String TAG = AbstractWebSocketClient.class.getSimpleName();

    /**
     * Pending requests keyed by request ID. Every read and write of this map synchronizes on the
     * map itself, and the timer task and the response path rely on that.
     */
    final IndexedCollection<ApiInfo> mRequestMap;
    private final InternalConnectionHandler mConnHandler;
    private ReceivedMethodHandler mMethodHandler;

    /**
     * Constructor.
     *
     * @param owner the owner.
     * @param connHandler connection handler.
     */
    AbstractWebSocketClient(OrbClient owner, InternalConnectionHandler connHandler) {
        mConnHandler = connHandler;
        mRequestMap = owner.getPolicy().newIntKeyMap(ApiInfo.class);
    }

    /**
     * Opens the data connection.
     *
     * @param headers the HTTP header.
     * @param handler handler to receive the WebSocket method.
     * @return status.
     */
    abstract Status open(List<HttpCookie> headers, ReceivedMethodHandler handler);

    /**
     * Resets the request map and sets the handler to receive the WebSocket method.
     *
     * @param handler handler to receive the WebSocket method.
     * @return status.
     */
    Status open(ReceivedMethodHandler handler) {
        // Pending entries are dropped without calling their handlers, so a response that arrives
        // afterwards for an old ID is ignored.
        synchronized (mRequestMap) {
            mRequestMap.clear();
        }
        mMethodHandler = handler;
        return Status.OK;
    }

    /**
     * Checks if the data connection is opened.
     *
     * @return <code>true</code> if opened, <code>false</code> otherwise.
     */
    abstract boolean isOpen();

    /**
     * Closes the data connection.
     */
    public void close() {
        // As in open, pending handlers are not notified here, unlike onClosed.
        synchronized (mRequestMap) {
            mRequestMap.clear();
        }
        mMethodHandler = null;
    }

    /**
     * Sends the API request.
     *
     * @param writer  the wrapped handler passed from <code>OrbClient.ResultHandler</code>.
     * @param reqID   the request ID.
     * @param body    the request body.
     * @param timeout the response timeout period.
     * @param context peer context to determine the parameters to be sent.
     * @return status.
     */
    public Status send(OrbClient.ResultHandler writer, final int reqID,
                       String body, final int timeout, PeerContext context, Map<String, String> headers) {
        final ApiInfo map = new ApiInfo(writer, timeout);

        // The open check and the append share the lock used by onClosed. An entry is therefore
        // either refused or present when onClosed clears the map, and so gets
        // TRANSPORT_DISCONNECTED.
        synchronized (mRequestMap) {
            if (isOpen()) {
                mRequestMap.append(reqID, map);
            } else {
                return Status.ILLEGAL_STATE;
            }
        }

        // The timer starts only after the entry is registered, so that it can find it. If the
        // response arrives first, the entry is already deleted and the timer does nothing.
        startTimer(map, reqID);

        if (OrbLogger.isVerboseEnabled()) {
            OrbLogger.verboseLog(TAG, "ResponseTimeout", timeout + "[msec]");
        }

        return sendMessage(reqID, body);
    }

    /**
     * Performs write operation.
     *
     * @param reqID   the request ID.
     * @param body    the request body.
     * @return status.
     */
    abstract Status sendMessage(int reqID, String body);

    private void startTimer(ApiInfo map, final int reqID) {
        // A timeout of zero or less starts no timer. The request then waits until a response
        // arrives or the connection closes.
        if (map.timeout > 0) {
            OrbLogger.verboseLog(TAG, "start timeout timer for request ID " + reqID);
            // Counts the timers pending for this entry, and only the last one to expire raises the
            // error. With one timer per send the count goes from 1 to 0.
            map.timeoutCount++;
            ThreadingUtil.setTimeoutTask(
                    new Runnable() {
                        public void run() {
                            ApiInfo map = null;
                            // The entry is looked up by ID rather than using the captured object,
                            // so a request already answered or cleared is not reported as timed
                            // out.
                            synchronized (mRequestMap) {
                                map = mRequestMap.get(reqID);
                                if (map != null) {
                                    map.timeoutCount--;
                                    if (map.timeoutCount <= 0) {
                                        mRequestMap.delete(reqID);
                                    } else {
                                        map = null;
                                    }
                                }
                            }
                            if (map != null) {
                                OrbLogger.log(TAG,
                                        "Response timeout has come for request ID " + reqID);
                                // The entry is deleted under the lock before the handler runs
                                // outside it.
                                map.handler.onError(Status.RESPONSE_TIMEOUT);
                            }
                        }
                    }, map.timeout);
        }
    }

    /**
     * Called when the data connection is closed. Notifies all pending requests of the disconnection.
     */
    void onClosed() {
        // Handlers are called while the lock is held. The connection handler is told only after
        // the map is empty.
        synchronized (mRequestMap) {
            for (ApiInfo map : mRequestMap.values()) {
                map.handler.onError(Status.TRANSPORT_DISCONNECTED);
            }
            mRequestMap.clear();
        }
        mConnHandler.onClose();
    }

    /**
     * Called when the transport has refused the message because it was too large.
     */
    void onClosedMessageTooLarge() {
        synchronized (mRequestMap) {
            for (ApiInfo map : mRequestMap.values()) {
                // Unlike a plain close, pending requests fail with ILLEGAL_RESPONSE rather than
                // TRANSPORT_DISCONNECTED.
                map.handler.onError(Status.ILLEGAL_RESPONSE);
            }
            mRequestMap.clear();
        }
        mConnHandler.onClose();
    }

    /**
     * Called when the data connection is opened.
     */
    void onOpen() {
        mConnHandler.onOpen();
    }

    /**
     * Receives a text message and delivers a response to its handler or a method to the method handler.
     *
     * @param message the received string.
     */
    void onMessage(final String message) {
        try {
            final JSONObject json = new JSONObject(message);
            // "id" is checked first, so a message carrying both "id" and "method" is treated as a
            // response.
            if (json.has("id")) {
                handleResponse(json);
            } else if (json.has("method")) {
                handleMethod(json);
            } else {
                OrbLogger.log(TAG, "Unknown type of message", message);
            }
        } catch (JSONException e) {
            OrbLogger.log(TAG, "Failed to get request ID");
        }
    }

    private void handleResponse(JSONObject json) throws JSONException {
        final int reqId = json.getInt("id");
        ApiInfo info;
        synchronized (mRequestMap) {
            info = mRequestMap.get(reqId);
            // Responses for unknown IDs, whether timed out, cleared or never sent, are dropped
            // silently.
            if (info == null) {
                return;
            }
            // Deleting before delivery means each response reaches its handler at most once, and a
            // later timer finds nothing.
            mRequestMap.delete(reqId);
        }
        info.handler.onResponse(json);
    }

    private void handleMethod(JSONObject json) {
        // Methods received before open or after close are discarded.
        if (mMethodHandler != null) {
            mMethodHandler.handleMethod(json);
        }
    }

    /**
     * Captures API request information to send a response.
     */
    static final class ApiInfo {
        final OrbClient.ResultHandler handler;
        final int timeout;
        int timeoutCount = 0;

        ApiInfo(final OrbClient.ResultHandler m, final int t) {
            handler = m;
            timeout = t;
        }
    }
}
