package com.draratro.csx.quiver.dataloader.internal.loader.internal.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.core.messagedigest.DigestUtil;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;

import java.io.File;

/**
 * Where the loader keeps its files: the HTTP cache per group, and the temporary download
 * directories per group and resource.
 */
public final class LoaderFilepathUtil {

    private LoaderFilepathUtil() {
    }

    /**
     * HTTP cache directories, under the app's cache directory.
     */
    public static final class Cache {
        private Cache() {
        }

        @NonNull
        public static File getGroupedDir(@NonNull Context context, @NonNull String group) {
            return new File(new File(context.getCacheDir(), LoaderConstants.ROOT_PACKAGE_NAME), group);
        }
    }

    /**
     * Temporary download directories and files, under the configured download directory.
     */
    public static final class Temporary {
        private static final String DIR_NAME = ".tmp";

        private Temporary() {
        }

        @NonNull
        public static File getGroupedRootDir(@NonNull File baseDir, @NonNull String group) {
            return new File(new File(baseDir, DIR_NAME), group);
        }

        @NonNull
        public static File getGroupedResourceDir(@NonNull File baseDir, @NonNull String group, @NonNull LoaderResourceUrl resourceUrl) {
            return new File(getGroupedRootDir(baseDir, group), resourceUrl.getResourcePath());
        }

        /**
         * A file name made from the URL's hash, so that each URL has its own temporary file.
         */
        @NonNull
        public static String getFileName(@NonNull String url, @NonNull String suffix) {
            return DigestUtil.sha256Hex(url) + suffix;
        }
    }
}
