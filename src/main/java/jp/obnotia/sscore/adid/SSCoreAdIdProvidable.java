package jp.obnotia.sscore.adid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.type.Optional;

/**
 * Gives the advertising id and whether the user opted out of ad tracking.
 */
public interface SSCoreAdIdProvidable {
    /**
     * The {@link SSCoreAdId} once loaded, or empty.
     */
    @NonNull
    Optional adId();

    /**
     * Loads the ad info; the listener is told when it is done.
     */
    void getAdInfo(@Nullable SSCoreGetAdInfoListener listener);

    boolean isAdOptOut();
}
