package jp.obnotia.sscore.adid;

import androidx.annotation.Nullable;

/**
 * Told when loading the ad info ends: null on success, else the error.
 */
public interface SSCoreGetAdInfoListener {
    void onDone(@Nullable Exception error);
}
