/*
 * Runs one lorraTro session through a LorraTroClient. connect() builds the client, stores the
 * session id and sets timeouts. The listener-based requests are then refused with code 7 until the
 * base class reports the connection opened. setLorraTro, requestStatus and subscribeEvent each
 * send a payload tagged with the session id and pass results to the caller's listener; a send that
 * fails at once is posted as a status through the handler. startListening starts a background
 * thread that repeats the blocking broadcast request and posts each event or error to the handler.
 * That thread loops only while running is set and it is still the stored pollingThread, so
 * stopListening or a later startListening ends it.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import app.broadcast.LorraTroClient;
import app.callbacks.EventListener;
import app.callbacks.ResponseListener;
import app.callbacks.SessionCallback;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;
import app.model2.ConnectionInfo;
import app.model2.EventPopup;
import app.model2.MessageInfo;
import app.model2.UuidHolder;
import listener.ClientListener;

import java.net.URI;

/**
 * Wraps one lorraTro client and the session id given to connect(); every request carries that
 * id as its uuid.
 */
public class ImplLorraTro extends ServiceImplBase {

    /**
     * Passed as the wait limit of each broadcast request; 300000 ms is five minutes, and the
     * polling loop only rechecks its flag after a request returns.
     */
    public static final int TIMEOUT_MS = 300000;
    public static final String TAG = "ImplLorraTro";
    public LorraTroClient webApiClient;
    /**
     * Written by startListening, stopListening and the polling thread; volatile so the polling
     * thread sees a stop made on another thread.
     */
    public volatile boolean running;
    /**
     * Set by connect() and copied into every outgoing payload as its uuid; null before connect().
     */
    public String sessionId;
    /**
     * The current polling thread; a thread that finds another thread stored here stops looping and
     * drops its results.
     */
    private volatile Thread pollingThread;

    public ImplLorraTro(Handler handler) {
        super(handler);

        running = false;
    }

    /**
     * The server's reply goes straight to callback; only a send that fails at once is posted to
     * it, as a status code, through the handler.
     */
    public void setLorraTro(boolean connection, ResponseListener callback) {
        if (!isInitialized() || !isOpened()) {
            // 7: the service is not initialized or not opened
            postStatusCode(7, callback);
            return;
        }

        final ConnectionInfo info = new ConnectionInfo();
        info.connection = connection;
        info.uuid = sessionId;

        final Status status = webApiClient.setConnectionMode(info, callback);
        if (status != Status.OK) {
            postStatus(status, callback);
        }
    }

    @Override
    public OrbClient getClient() {
        return webApiClient;
    }

    /**
     * Only clears the flag; the thread exits after its current request returns, and any event it
     * then gets is dropped by the check on the handler thread.
     */
    public synchronized void stopListening() {
        running = false;
    }

    public void requestStatus(SessionCallback callback) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, callback);
            return;
        }

        Status status = webApiClient.getLorraTroServerInfo(callback);
        if (status != Status.OK) {
            postStatus(status, callback);
        }
    }

    /**
     * webApiClient must be assigned before initialize(), which applies the base timeouts to
     * getClient(); state ends as INITIALIZED, so guarded requests still fail until the connection
     * is opened.
     */
    public void connect(URI uri, CookieAwareClient cookieAwareClient, String uuid) {
        webApiClient = new LorraTroClient(uri, cookieAwareClient);
        sessionId = uuid;
        initialize();
    }

    /**
     * Waits for the event request to end: the popup or the final status code goes into the
     * ValueSync, and a send that fails at once finishes it directly with that status.
     */
    public final EventPopup requestBroadcastSync() throws ScalarSyncException {
        final ValueSync<EventPopup> result = new ValueSync<>();
        final UuidHolder holder = new UuidHolder();
        holder.uuid = sessionId;
        Status status = webApiClient.requestToNotifyEventWithTimeout(holder, new EventListener() {
            @Override
            public void onEvent(EventPopup popup) {
                result.setValue(popup);
            }

            @Override
            public void handleStatus(int statusCode, String statusMessage) {
                result.finish(statusCode);
            }
        }, TIMEOUT_MS);
        if (status != Status.OK) {
            result.finish(status);
        }
        result.await();
        return result.getValue();
    }

    /**
     * A second call while running posts 40003 rather than starting a second thread; synchronized
     * with stopListening and the thread's own shutdown so running and pollingThread change
     * together.
     */
    public synchronized void startListening(final BroadcastListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("null input is unacceptable");
        }

        if (!isInitialized() || !isOpened()) {
            postError(7, listener);
            return;
        }

        if (running) {
            // 40003: a listener is already running
            postError(40003, listener);
            return;
        }
        running = true;
        pollingThread = new Thread() {
            @Override
            public void run() {
                final Thread self = this;
                // Comparing self with pollingThread makes an old thread end after a stop and
                // restart, even though running is true again.
                while (isCurrent(self)) {
                    try {
                        final EventPopup event = fetchBroadcast(ImplLorraTro.this);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the handler thread because stopListening may
                                // have run between the fetch and this post.
                                if (isCurrent(self)) {
                                    listener.onBroadcast(event);
                                }
                            }
                        });
                    } catch (ScalarSyncException e) {
                        final int code = e.getErrorCode();
                        // 40000 is not reported; the request is simply repeated
                        if (code != 40000) {
                            // Captured on the polling thread before the flag is cleared below, so
                            // this failure is still reported.
                            final boolean wasRunning = isCurrent(self);
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (wasRunning) {
                                        listener.onError(code);
                                    }
                                }
                            });
                            // Only the stored thread may clear running, so a stale thread cannot
                            // stop a newer listener; once cleared, the while check ends this loop.
                            synchronized (ImplLorraTro.this) {
                                if (pollingThread == self) {
                                    setRunning(ImplLorraTro.this, false);
                                }
                            }
                        }
                    }
                }
            }
        };
        pollingThread.start();
    }

    public static boolean isRunning(ImplLorraTro instance) {
        return instance.running;
    }

    private boolean isCurrent(Thread thread) {
        return running && pollingThread == thread;
    }

    /**
     * Static helper called from the anonymous thread; it makes one blocking request.
     */
    public static EventPopup fetchBroadcast(ImplLorraTro instance) throws ScalarSyncException {
        return instance.requestBroadcastSync();
    }

    /**
     * Returns the value just written.
     */
    public static boolean setRunning(ImplLorraTro instance, boolean status) {
        instance.running = status;
        return instance.running;
    }

    public void subscribeEvent(String version, ClientListener callback) {
        if (!isInitialized() || !isOpened()) {
            postStatusCode(7, callback);
            return;
        }

        final MessageInfo info = new MessageInfo();
        info.message = version;
        info.uuid = sessionId;
        final Status status = webApiClient.sendMessage(info, callback);
        if (status != Status.OK) {
            postStatus(status, callback);
        }
    }

    public interface BroadcastListener extends ServiceImplBase.ErrorListener {
        void onBroadcast(EventPopup result);
    }

    public enum BroadcastType {
        UNDEFINED("undefined"), ARIB("arib"), ISDBG("isdbg");

        private final String name;

        BroadcastType(String name) {
            this.name = name;
        }

        public static BroadcastType[] all() {
            return new BroadcastType[] { UNDEFINED, ARIB, ISDBG };
        }

        /**
         * Exact, case-sensitive match on the string value; null or any unknown string gives
         * UNDEFINED, e.g. "ARIB" does not match "arib".
         */
        public static BroadcastType getType(String value) {
            for (BroadcastType type : values()) {
                if (type.name.equals(value)) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }

    public enum EventName {
        Undefined("undefined"), Open("open"), Message("message"), Close("close");

        private final String name;

        EventName(String name) {
            this.name = name;
        }

        public static EventName[] all() {
            return new EventName[] { Undefined, Open, Message, Close };
        }

        /**
         * Same lookup rule as BroadcastType.getType: "close" gives Close, and anything unmatched
         * gives Undefined.
         */
        public static EventName getEventName(String value) {
            for (EventName type : values()) {
                if (type.name.equals(value)) {
                    return type;
                }
            }
            return Undefined;
        }
    }
}
