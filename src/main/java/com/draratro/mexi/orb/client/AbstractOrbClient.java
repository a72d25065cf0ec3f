/*
 * Tracks JSON-RPC requests sent over a channel that a subclass provides, and matches incoming
 * messages back to them. sendRequest registers a PendingRequest under its id, arms an optional
 * timeout, then hands the body to the subclass's send. onMessage2 parses incoming text and routes
 * it either to handleResponse, which removes the entry and calls its handler, or to
 * handleNotification, which passes it to responseListener. The caller thread, the message path and
 * the scheduled timers all share pendingRequests, so every access locks on it.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractOrbClient implements RequestTransport {

    public static final String TAG = "a";

    public final URI uri;

    public final ConnectionListener lifecycle;

    public JsonHandler responseListener;

    public final IndexedCollection<PendingRequest> pendingRequests;

    public AbstractOrbClient(OrbClient context, ConnectionListener lifecycle) {
        this.uri = context.getUri();
        this.lifecycle = lifecycle;
        this.pendingRequests = context.getPolicy().createIdStore(PendingRequest.class);
    }

    @Override
    public Status sendRequest(OrbClient.ResponseHandler handler,
                              int id, final String body, final int timeout,
                              final ClientContext context,
                              Map<String, String> headers) {
        PendingRequest request = new PendingRequest(handler, timeout);
        // The open check and the insertion run under the same lock as the clearing in close,
        // attachListener and onDisconnect, so they cannot interleave with it; a closed transport
        // gets ILLEGAL_STATE before any timer is armed.
        synchronized (pendingRequests) {
            if (!isOpen()) {
                return Status.ILLEGAL_STATE;
            }
            pendingRequests.append(id, request);
        }
        // The entry and its timer exist before send is called, so a reply that arrives right away
        // still finds its PendingRequest.
        startTimeoutTimer(request, id);
        OrbLog.verboseWithUriDetail(TAG, uri, "ResponseTimeout", timeout + "[msec]");
        return send(id, body);
    }

    public abstract Status send(int id, String content);
    public abstract boolean isOpen();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFullDuplex() {
        // The transport is closed unless the settings flag is set.
        if (!OrbClientSettings.CloseCodeSet.isPolicyViolation()) {
            close();
        }
        return true;
    }

    @Override
    public void close() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
        responseListener = null;
    }

    public void onDisconnect() {
        synchronized (pendingRequests) {
            // Each waiting handler is told TRANSPORT_DISCONNECTED while the lock is still held,
            // and only then is the map emptied and the lifecycle told.
            for (PendingRequest pendingRequest : pendingRequests.values()) {
                pendingRequest.handler.onStatus(Status.TRANSPORT_DISCONNECTED);
            }
            pendingRequests.clear();
        }
        lifecycle.onClose();
    }

    public void onMessage2(final String jsonText) {
        try {
            final JSONObject response = new JSONObject(jsonText);
            // optInt gives 0 when id is not a number, so only a positive id counts as a response;
            // for example {"id":0,"method":"m"} goes to handleNotification.
            if (response.has("id") && response.optInt("id") > 0) {
                handleResponse(response);
            }
            else if (response.has("method")) {
                handleNotification(response);
            }
            else {
                OrbLog.warningWithUriDetail(TAG, uri, "Unknown type of message", jsonText);
                isFullDuplex();
            }
        }
        catch (JSONException e) {
            OrbLog.warningWithUri(TAG, uri, "Failed to get request ID");
            isFullDuplex();
        }
    }

    public final void handleNotification(final JSONObject notification) {
        // The field is read once into a local, so a concurrent close or attachListener cannot swap
        // it between the null check and the call.
        final JsonHandler listener = responseListener;
        if (listener != null) {
            listener.handle(notification);
        }
    }

    public final void handleResponse(final JSONObject response) throws JSONException {
        final int id = response.getInt("id");
        final OrbClient.ResponseHandler handler;
        // The entry is removed under the lock, but the handler runs after the lock is released; an
        // id with no entry, such as one that already timed out, is dropped silently.
        synchronized (pendingRequests) {
            PendingRequest pendingRequest = pendingRequests.get(id);
            if (pendingRequest == null) {
                return;
            }
            handler = pendingRequest.handler;
            pendingRequests.delete(id);
        }
        handler.onResponse(response);
    }

    public void notifyOpen() {
        lifecycle.onOpen();
    }

    public abstract Status connect(List<HttpCookie> cookies, JsonHandler listener);

    /**
     * Requests still waiting are discarded without any status being sent to their handlers, and
     * the result is always OK.
     */
    public Status attachListener(JsonHandler listener) {
        synchronized (this.pendingRequests) {
            this.pendingRequests.clear();
        }
        responseListener = listener;
        return Status.OK;
    }

    public final void startTimeoutTimer(final PendingRequest request, final int requestId) {
        if (request.timeout <= 0) {
            // The request timeout is disabled.
            return;
        }

        OrbLog.verboseWithUri(TAG, uri, "start timeout timer for request ID " + requestId);

        // timerCount counts the timers armed for this request. Each firing decrements it, and only
        // the firing that brings it to zero removes the entry and reports RESPONSE_TIMEOUT. For
        // example, with a count of 2 the first firing leaves 1 and returns.
        request.timerCount++;
        AsyncExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                final PendingRequest _request;
                synchronized (pendingRequests) {
                    _request = pendingRequests.get(requestId);
                    if (_request == null) {
                        // The pending request has been already completed.
                        return;
                    }
                    _request.timerCount--;
                    if (_request.timerCount > 0) {
                        return;
                    }
                    pendingRequests.delete(requestId);
                }
                OrbLog.warningWithUri(TAG, uri, "Response timeout has come for request ID " + requestId);
                _request.handler.onStatus(Status.RESPONSE_TIMEOUT);
            }
        }, request.timeout);
    }

    /**
     * Holds the handler to call and the timeout in msec; a timeout of zero or less arms no timer.
     */
    public static final class PendingRequest {

        public final OrbClient.ResponseHandler handler;

        public final int timeout;

        public int timerCount = 0;

        public PendingRequest(OrbClient.ResponseHandler handler, int timeout) {
            this.handler = handler;
            this.timeout = timeout;
        }

    }

}
