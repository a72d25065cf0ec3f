package com.draratro.csx.quiver.core.common.util;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * File helpers of the quiver libraries. Each returns true when the file system ends in the
 * asked state, including when it already was.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean createDirsIfAbsent(@NonNull final File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Removes a directory with everything in it. */
    public static boolean removeDirsIfPresent(@NonNull final File dir) {
        if (!dir.exists()) {
            return true;
        }
        final File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() ? !removeDirsIfPresent(child) : !child.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean removeFileIfPresent(@NonNull final File file) {
        return !file.exists() || file.delete();
    }

    /** Moves a file, replacing the destination. */
    public static boolean moveFile(@NonNull final File from, @NonNull final File to) {
        return removeFileIfPresent(to) && from.renameTo(to);
    }
}
