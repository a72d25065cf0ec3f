package jp.obnotia.sscore.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import jp.obnotia.sscore.type.Optional;

/**
 * One cached value with the time it was made. Without a validity it stays alive; with one it is
 * alive until that much time has passed since it was made.
 */
public final class SSCoreCacheItem implements Serializable {
    public static final class DurationForCacheValidity implements Serializable {
        public final long millis;

        public DurationForCacheValidity(long millis) {
            this.millis = millis;
        }

        @NonNull
        public static DurationForCacheValidity inDays(long days) {
            return new DurationForCacheValidity(TimeUnit.DAYS.toMillis(days));
        }
    }

    @Nullable
    public final Serializable data;
    @Nullable
    public final DurationForCacheValidity validity;
    public final long createdAtMillis;

    public SSCoreCacheItem(@Nullable Serializable data) {
        this(data, null);
    }

    public SSCoreCacheItem(@Nullable Serializable data, @Nullable DurationForCacheValidity validity) {
        this.data = data;
        this.validity = validity;
        this.createdAtMillis = System.currentTimeMillis();
    }

    @NonNull
    public Optional data() {
        return Optional.of(data);
    }

    public boolean isAlive() {
        return validity == null || System.currentTimeMillis() - createdAtMillis < validity.millis;
    }
}
