/*
 * Wraps another tracking event so that only the first fire call reaches it, while getUrl passes
 * through to the wrapped event.
 */
package jp.obnotia.sscore.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.obnotia.sscore.http.SSCoreHttpRequest;

public final class SSCoreSingleFireTracker implements SSCoreTrackingEvent {
    public final SSCoreTrackingEvent delegate;
    public final AtomicBoolean fired;

    public SSCoreSingleFireTracker(@NonNull SSCoreTrackingEvent delegate) {
        this.delegate = delegate;
        fired = new AtomicBoolean(false);
    }

    @Override
    public void fire(@NonNull SSCoreTrackingEventSendable sender, @NonNull SSCoreHttpRequest.Method method, @Nullable SSCoreTrackingEventCompletionListener listener) {
        // compareAndSet lets exactly one caller through, even across threads; later calls return
        // without sending or calling the listener.
        if (!fired.compareAndSet(false, true)) {
            return;
        }

        delegate.fire(sender, method, listener);
    }

    @NonNull
    @Override
    public String getUrl() {
        return delegate.getUrl();
    }

    @Override
    public boolean isFired() {
        return fired.get();
    }
}
