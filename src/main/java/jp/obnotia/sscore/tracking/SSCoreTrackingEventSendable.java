/*
 * Abstracts sending a tracking URL with a given HTTP method; the listener, when not null, is told
 * when the request completes.
 */
package jp.obnotia.sscore.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.http.SSCoreHttpRequest;

/**
 * Sends the request of a tracking URL.
 */
public interface SSCoreTrackingEventSendable {
    void sendEvent(@NonNull String url, @NonNull SSCoreHttpRequest.Method method, @Nullable SSCoreTrackingEventCompletionListener listener);
}
