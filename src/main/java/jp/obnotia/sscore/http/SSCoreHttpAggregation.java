package jp.obnotia.sscore.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

/**
 * Coalesces requests. While a request for a URL is in flight, later calls for that URL only register
 * their listener, keyed by URL string. Every listener stored under the finished request's URL receives that one
 * Result.
 */
public final class SSCoreHttpAggregation extends jp.obnotia.sscore.http.SSCoreHttpClient {

    @NonNull public final ExecutorService executor;
    @NonNull public final jp.obnotia.sscore.http.SSCoreHttpClient client;

    @NonNull public final HashMap<String, List<OnRequestCompleteListener>> pendingListeners;

    @NonNull public final Optional logger;

    public boolean requesting = false;

    @NonNull private final HashSet<String> inFlightUrls = new HashSet<>();

    public SSCoreHttpAggregation(final @NonNull jp.obnotia.sscore.http.SSCoreHttpClient client) {
        this(client, null);
    }

    public SSCoreHttpAggregation(final @NonNull jp.obnotia.sscore.http.SSCoreHttpClient client,
                                 final @Nullable jp.obnotia.sscore.logger.SSCoreLogger logger) {
        // A single thread runs enqueueRequest, so calls are handled one at a time in submission
        // order.
        this.executor = Executors.newSingleThreadExecutor();
        this.pendingListeners = new HashMap<>();
        this.client = client;
        this.logger = Optional.of(logger);
    }

    private synchronized void enqueueRequest(
            final @NonNull SSCoreHttpRequest request,
            final @Nullable OnRequestCompleteListener listener) {

        logger.ifPresent(l -> ((jp.obnotia.sscore.logger.SSCoreLogger) l).debug("Requesting " + request.url));

        if (listener != null) {
            List<OnRequestCompleteListener> listeners = pendingListeners.get(request.url.toString());
            if (listeners == null) {
                listeners = new ArrayList<>();
                pendingListeners.put(request.url.toString(), listeners);
            }
            listeners.add(listener);
        }

        // Only one request per URL is sent at a time. Callers for that URL arriving now wait on the
        // in-flight result.
        if (!inFlightUrls.add(request.url.toString())) {
            logger.ifPresent(l -> ((jp.obnotia.sscore.logger.SSCoreLogger) l).debug("Already requesting " + request.url));
            return;
        }

        requesting = true;

        client.request(request, result -> dispatchResult(request, result));
    }

    private void dispatchResult(final @NonNull SSCoreHttpRequest request, final @NonNull Result result) {
        logger.ifPresent(l -> ((jp.obnotia.sscore.logger.SSCoreLogger) l).debug("Request finished " + request.url));

        // Results for different URLs may arrive at once on their own threads, so the shared
        // state is changed under this object's lock, and listeners run outside it.
        final List<OnRequestCompleteListener> listeners;
        synchronized (this) {
            // Cleared before listeners run, so a listener may start a new request.
            inFlightUrls.remove(request.url.toString());
            requesting = !inFlightUrls.isEmpty();
            // Removed before notifying, so the next request for this URL starts with no listeners.
            listeners = pendingListeners.remove(request.url.toString());
        }

        if (listeners == null) {
            logger.ifPresent(l -> ((jp.obnotia.sscore.logger.SSCoreLogger) l).debug("No listener for " +  request.url));
        } else {
            for (final OnRequestCompleteListener listener: listeners) {
                listener.onRequestCompleted(result);
            }
        }
    }

    @Override
    public synchronized void cancel() {
        client.cancel();
        // Pending listeners are dropped without being called.
        pendingListeners.clear();
        inFlightUrls.clear();
        requesting = false;
    }

    @Override
    public void request(
            final @NonNull SSCoreHttpRequest request,
            final @Nullable OnRequestCompleteListener listener) {

        executor.submit(() ->  enqueueRequest(request, listener));
    }
}
