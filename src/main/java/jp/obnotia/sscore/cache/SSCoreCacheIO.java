package jp.obnotia.sscore.cache;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.type.Optional;

/**
 * Reads and writes cache items by key.
 */
public interface SSCoreCacheIO {
    /**
     * The item stored under key (an {@link SSCoreCacheItem}), or empty.
     */
    @NonNull
    Optional cache(@NonNull String key);

    void writeCache(@NonNull SSCoreCacheItem item, @NonNull String key) throws SSCoreCacheWritingException;
}
