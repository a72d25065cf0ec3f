package jp.obnotia.sscore.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.http.SSCoreHttpRequest;

/**
 * A tracking URL that is fired (sent) through a sender.
 */
public interface SSCoreTrackingEvent {
    void fire(@NonNull SSCoreTrackingEventSendable sender, @NonNull SSCoreHttpRequest.Method method, @Nullable SSCoreTrackingEventCompletionListener listener);

    @NonNull
    String getUrl();

    boolean isFired();
}
