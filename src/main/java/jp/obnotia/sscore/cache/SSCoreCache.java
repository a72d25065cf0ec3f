/*
 * Offers two SSCoreCacheIO stores. IN_MEMORY is a single ConcurrentHashMap shared across the
 * process. getDisk first makes sure a cache subdirectory exists, then returns a store that keeps
 * each item as a Java-serialized file named after its key. On disk, a missing or unreadable file
 * reads as empty, while a failed write throws SSCoreCacheWritingException.
 */
package jp.obnotia.sscore.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import jp.obnotia.sscore.type.Optional;

/**
 * The two caches: one in memory for the process, and one on disk (one serialized file per key in
 * the app's cache directory).
 */
public final class SSCoreCache {
    private SSCoreCache() {
    }

    public static final SSCoreCacheIO IN_MEMORY = new SSCoreCacheIO() {
        // Lives as long as the process; nothing evicts entries, and a later write under the same
        // key replaces the earlier item.
        private final ConcurrentHashMap<String, SSCoreCacheItem> items = new ConcurrentHashMap<>();

        @NonNull
        @Override
        public Optional cache(@NonNull String key) {
            return Optional.of(items.get(key));
        }

        @Override
        public void writeCache(@NonNull SSCoreCacheItem item, @NonNull String key) {
            items.put(key, item);
        }
    };

    /**
     * @throws RuntimeException when the cache directory cannot be made
     */
    @NonNull
    public static SSCoreCacheIO getDisk(@NonNull Context context) {
        final File dir = new File(context.getCacheDir(), "jp.obnotia.sscore.cache");
        // Creates the directory only when it is absent; if mkdirs fails, there is nowhere to
        // write, so the call throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot make the cache directory " + dir);
        }
        return new SSCoreCacheIO() {
            @NonNull
            @Override
            public Optional cache(@NonNull String key) {
                // The key is used directly as the file name inside the cache directory.
                final File file = new File(dir, key);
                if (!file.isFile()) {
                    return Optional.empty();
                }
                try (FileInputStream fileIn = new FileInputStream(file);
                     ObjectInputStream in = new ObjectInputStream(fileIn)) {
                    // Returns whatever object was deserialized; a read or class-loading error
                    // counts as a miss rather than an exception.
                    return Optional.of(in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    return Optional.empty();
                }
            }

            @Override
            public void writeCache(@NonNull SSCoreCacheItem item, @NonNull String key) throws SSCoreCacheWritingException {
                // Opening a new FileOutputStream replaces any earlier file for the same key.
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
                    out.writeObject(item);
                } catch (IOException e) {
                    throw new SSCoreCacheWritingException("Cannot write the cache " + key, e);
                }
            }
        };
    }
}
