/*
 * Wraps an advertising id string. The constructor throws the checked CanNotInstantiateException
 * for null or empty input, so every instance holds a non-empty id, and toString returns that id
 * unchanged.
 */
package jp.obnotia.sscore.adid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An advertising id; a null or empty id is refused.
 */
public final class SSCoreAdId {
    @NonNull
    public final String id;

    public SSCoreAdId(@Nullable String id) throws CanNotInstantiateException {
        if (id == null || id.isEmpty()) {
            throw new CanNotInstantiateException();
        }
        this.id = id;
    }

    @NonNull
    @Override
    public String toString() {
        return id;
    }

    public static final class CanNotInstantiateException extends Exception {
    }
}
