/*
 * Base for the service wrappers: it tracks a three-step State, holds the handler that delivers
 * callbacks, and caches the method types the server lists. initialize() sets the client timeouts
 * and moves to INITIALIZED, and openConnection() waits for the session to open and moves to
 * OPENED. Until then, guarded methods here and in subclasses refuse work with code 7. Errors and
 * failed send statuses are posted through the handler, so listeners run on the handler's thread
 * rather than the caller's. The subscriptions cache is rebuilt either asynchronously by
 * subscribe() or blocking by refreshSubscriptions().
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import com.draratro.mexi.orb.client.SessionListener;
import com.draratro.mexi.orb.client.BatchListener;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.orb.client.common.StatusCallback;
import com.draratro.mexi.orb.client.common.MethodType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public abstract class ServiceImplBase {

    /**
     * Applied by initialize(): the short value as the client timeout, the long one (60000 ms, one
     * minute) as its idle timeout.
     */
    public static final int SHORT_TIMEOUT_MS = 30000;
    public static final int LONG_TIMEOUT_MS = 60000;

    public final Handler handler;
    /**
     * Maps each MethodType name to the set of returnType strings listed for it; concurrent map and
     * sets let readers such as isSubscribed run while a batch callback refills it.
     */
    public final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    /**
     * Moved by initialize(), setState() and the session listener in openConnection().
     */
    public State state;

    public ServiceImplBase(Handler handler) {
        this.handler = handler;
        this.state = State.NOT_INITIALIZED;
    }

    public abstract OrbClient getClient();

    /**
     * True only if the last listing paired eventName with version, e.g. after listing ("a","y"),
     * isSubscribed("a","y") is true; false while the cache is empty or being rebuilt.
     */
    public boolean isSubscribed(String version, String eventName) {
        final Set<String> events = subscriptions.get(version);
        return events != null && events.contains(eventName);
    }

    public static State setState(ServiceImplBase instance, State state0) {
        instance.state = state0;
        return instance.state;
    }

    /**
     * Closes the transport only if it is open; this method does not change state.
     */
    public final void close() {
        final OrbClient client = getClient();
        if (client.isTransportOpen()) {
            client.closeConnection();
        }
    }

    /**
     * completion may be null: postError then drops the not-open error, and the batch callbacks
     * skip it.
     */
    public final void subscribe(final CompletionListener completion) {
        if (!isInitialized() || !isOpened()) {
            // 7: the service is not initialized or not opened
            postError(7, completion);
            return;
        }

        requestSubscriptions(getClient(), new BatchListener() {
            @Override
            public void onBatch(MethodType[] result) {
                if (completion != null) {
                    completion.onComplete();
                }
            }

            @Override
            public void handleStatus(int statusCode, String statusMessage) {
                if (completion != null) {
                    completion.onError(statusCode);
                }
            }
        });
    }

    /**
     * Blocking counterpart of requestSubscriptions; the cache is cleared first, so it is left
     * empty if the listing throws. Example: pairs (a,x), (a,y), (b,x) give {a: {x, y}, b: {x}}.
     */
    public final void refreshSubscriptions() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }

        subscriptions.clear();
        final List<MethodType> pairs = listSubscriptions(getClient());
        for (final MethodType pair : pairs) {
            Set<String> tmp = subscriptions.get(pair.name);
            // A new concurrent set is made the first time a name appears; put() after add() stores
            // it, and putting an existing set back changes nothing.
            if (tmp == null) {
                tmp = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            }
            tmp.add(pair.returnType);
            subscriptions.put(pair.name, tmp);
        }
    }

    public final boolean isInitialized() {
        return state != State.NOT_INITIALIZED;
    }

    public final boolean isOpened() {
        return state == State.OPENED;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void initialize() {
        setTimeouts(SHORT_TIMEOUT_MS, LONG_TIMEOUT_MS);
        this.state = State.INITIALIZED;
    }

    public void setTimeouts(int shortTimeoutMs, int longTimeoutMs) {
        final OrbClient client = getClient();
        client.setTimeout(shortTimeoutMs);
        client.setIdleTimeout(longTimeoutMs);
    }

    public final void postError(final int code, final ErrorListener callback) {
        if (callback == null) {
            return;
        }

        // A null handler throws here instead of dropping the callback; the callback itself is
        // always posted, never run inline.
        final Handler self = getHandler();
        if (self == null) {
            throw new UnsupportedOperationException();
        }
        self.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }

    public final void postStatusCode(final int code, final StatusCallback callback) {
        if (callback == null) {
            return;
        }

        final Handler self = getHandler();
        if (self == null) {
            throw new UnsupportedOperationException();
        }
        self.post(new Runnable() {
            @Override
            public void run() {
                // Posted statuses carry an empty message.
                callback.handleStatus(code, "");
            }
        });
    }

    public final void postStatus(Status result, StatusCallback callback) {
        postStatusCode(result.toInt(), callback);
    }

    public final void requestSubscriptions(OrbClient client, final BatchListener callback) {
        // Cleared before the request is sent, so isSubscribed returns false until onBatch refills
        // the map, and the map stays empty on error.
        subscriptions.clear();
        final Status status = client.getMethodTypes("", new BatchListener() {
            @Override
            public void onBatch(MethodType[] result) {
                for (final MethodType pair : result) {
                    Set<String> tmp = subscriptions.get(pair.name);
                    if (tmp == null) {
                        tmp = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                    }
                    tmp.add(pair.returnType);
                    subscriptions.put(pair.name, tmp);
                }

                if (callback != null) {
                    callback.onBatch(result);
                }
            }

            @Override
            public void handleStatus(int statusCode, String statusMessage) {
                if (callback != null) {
                    callback.handleStatus(statusCode, statusMessage);
                }
            }
        });
        // A send refused at once never reaches the batch callback, so its status is posted to
        // callback here; with a null callback postStatusCode does nothing.
        if (status != Status.OK) {
            postStatus(status, callback);
        }
    }

    /**
     * Waits on the calling thread; the returned list is a fixed-size view of the received array.
     */
    public final List<MethodType> listSubscriptions(OrbClient client) throws ScalarSyncException {
        final ValueSync<List<MethodType>> result = new ValueSync<>();
        final Status status = client.getMethodTypes("", new BatchListener() {
            @Override
            public void onBatch(MethodType[] r) {
                result.setValue(Arrays.asList(r));
            }

            @Override
            public void handleStatus(int statusCode, String statusMessage) {
                result.finish(statusCode);
            }
        });
        if (status != Status.OK) {
            result.finish(status);
        }
        result.await();
        return result.getValue();
    }

    /**
     * Blocks until b() reports the connection open. a() resets the state to INITIALIZED and
     * also releases the wait. If y() is already true, it returns at once without touching
     * state.
     */
    public final void openConnection() throws InterruptedException {
        // One count is enough: whichever session callback fires first releases the wait.
        final CountDownLatch latch = new CountDownLatch(1);
        final OrbClient client = getClient();
        if (!client.isTransportOpen()) {
            client.connect(new SessionListener() {
                @Override
                public void onSessionClosed(OrbClient webApiClient) {
                    setState(ServiceImplBase.this, State.INITIALIZED);
                    latch.countDown();
                }

                @Override
                public void onSessionOpened(OrbClient webApiClient) {
                    setState(ServiceImplBase.this, State.OPENED);
                    latch.countDown();
                }
            });
        } else {
            // Transport already open: the wait is released at once with no callback, so this call
            // does not move state to OPENED.
            latch.countDown();
        }
        // No timeout: this waits until b() or a() fires or the thread is interrupted.
        latch.await();
    }

    /**
     * all() returns a fresh array on each call, in declaration order.
     */
    public enum State {
        NOT_INITIALIZED, INITIALIZED, OPENED;

        public static State[] all() {
            return new State[] { NOT_INITIALIZED, INITIALIZED, OPENED };
        }
    }

    public interface CompletionListener extends ErrorListener {
        void onComplete();
    }

    public interface ErrorListener {
        void onError(int errorCode);
    }
}
