package jp.obnotia.sscore.tracking;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

/**
 * Told when a tracking request ends: the error, or empty on success.
 */
public interface SSCoreTrackingEventCompletionListener {
    void onComplete(@NonNull Optional error);
}
