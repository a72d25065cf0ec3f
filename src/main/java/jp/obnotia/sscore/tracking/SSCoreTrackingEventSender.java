/*
 * Sends a tracking URL as an HTTP request and reports the outcome to an optional listener and an
 * optional logger. sendEvent builds the request with the caller's method and a 15-second read
 * timeout. Build errors are reported at once on the calling thread, while a built request goes to
 * the HTTP client, whose callback runs through notifyResult. On success the listener gets an empty
 * Optional; on failure it gets an Optional holding the exception.
 */
package jp.obnotia.sscore.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;

import jp.obnotia.sscore.http.SSCoreHttp;
import jp.obnotia.sscore.http.SSCoreHttpClient;
import jp.obnotia.sscore.http.SSCoreHttpRequest;
import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

public final class SSCoreTrackingEventSender implements SSCoreTrackingEventSendable {
    public final SSCoreHttpClient httpClient;
    public final SSCoreLogger logger;

    public SSCoreTrackingEventSender() {
        this(null, null);
    }

    public SSCoreTrackingEventSender(@Nullable SSCoreLogger logger) {
        this(null, logger);
    }

    public SSCoreTrackingEventSender(@Nullable SSCoreHttpClient httpClient, @Nullable SSCoreLogger logger) {
        // Without a client, a default one from SSCoreHttp.newClient is used; the logger may stay
        // null, which turns logging off.
        if (httpClient == null) {
            httpClient = SSCoreHttp.newClient();
        }

        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public void sendEvent(@NonNull String url, @NonNull SSCoreHttpRequest.Method method, @Nullable SSCoreTrackingEventCompletionListener listener) {
        try {
            final SSCoreHttpRequest request = new SSCoreHttpRequest.Builder(url)
                    .withMethod(method)
                    .withReadTimeout(SSCoreHttpRequest.Timeout.inSeconds(15))
                    .build();

            final SSCoreTrackingEventSender sender = this;
            httpClient.request(request, result -> {
                sender.notifyResult(url, listener, result);
            });
        } catch (MalformedURLException | SSCoreHttpRequest.InvalidRequestParameterException e) {
            if (logger != null) {
                logger.error("Tracking event failed: " + url, e);
            }

            if (listener != null) {
                listener.onComplete(Optional.of(e));
            }
        }
    }

    private void notifyResult(String url, SSCoreTrackingEventCompletionListener listener, Result result) {
        if (result.isSuccess()) {
            if (logger != null) {
                logger.debug("Tracking event succeeded: " + url);
            }

            if (listener != null) {
                listener.onComplete(Optional.empty());
            }

            return;
        }

        // isSuccess was false, so the error Optional holds a value; the cast requires clients to
        // report failures as Exception instances.
        Exception error = (Exception) result.error.forced();

        if (logger != null) {
            logger.error("Tracking event failed: " + url, error);
        }

        if (listener != null) {
            listener.onComplete(Optional.of(error));
        }
    }
}
