/*
 * Holds one non-empty tracking URL and sends it through the given sender each time fire is called,
 * remembering in an atomic flag that it has fired.
 */
package jp.obnotia.sscore.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.obnotia.sscore.http.SSCoreHttpRequest;

public final class SSCoreTracker implements SSCoreTrackingEvent {
    public final String url;
    public final AtomicBoolean fired;

    public SSCoreTracker(@Nullable String url) throws SSCoreTrackerException {
        // Null and empty URLs are rejected with distinct messages, so getUrl never returns an
        // empty string.
        if (url == null) {
            throw new SSCoreTrackerException("url is null.");
        } else if (url.isEmpty()) {
            throw new SSCoreTrackerException("url is empty.");
        }

        this.url = url;
        fired = new AtomicBoolean(false);
    }

    @Override
    public void fire(@NonNull SSCoreTrackingEventSendable sender, @NonNull SSCoreHttpRequest.Method method, @Nullable SSCoreTrackingEventCompletionListener listener) {
        // The flag is set before sending, so isFired is true even when the request later fails.
        fired.set(true);
        sender.sendEvent(url, method, listener);
    }

    @NonNull
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isFired() {
        return fired.get();
    }
}
