package com.draratro.csx.quiver.dataloader.internal.loader;

import com.draratro.csx.quiver.core.http.CrlCheckPolicy;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants definition for common use in the loader.
 */
public class LoaderConstants {

    /**
     * Constants related database operation.
     */
    public static class Database {
        /**
         * Constants related database name and version.
         */
        public static class Certificate {
            /**
             * The certificate database file name.
             */
            public static final String NAME = "cert.db";
            /**
             * The certificate database version.
             */
            public static final int VERSION = 1;
        }

        /**
         * The table name prefix.
         */
        public static final String TABLE_PREFIX = "table_";
    }

    /**
     * Default values definition holder to be used if not specified by {@link LoaderConfig}.
     */
    public static class Defaults {
        /**
         * Default minimum certificate expiry duration in seconds.
         */
        public static final int CERTIFICATE_EXPIRY_DURATION_MIN_SEC = 2 * WEEK_IN_SEC; // 2W
        /**
         * Default maximum certificate expiry duration in seconds.
         */
        public static final int CERTIFICATE_EXPIRY_DURATION_MAX_SEC = 4 * WEEK_IN_SEC; // 4W
        /**
         * Default character encoding for converting a resource.
         */
        public static final Charset CHARACTER_ENCODING = StandardCharsets.UTF_8;
        /**
         * Default HTTP timeout [sec].
         */
        public static final int HTTP_TIMEOUT_SEC = 60;
        /**
         * Default cached remote resource validity check policy.
         */
        public static final HttpCacheUpdateCheckPolicy CACHE_UPDATE_CHECK_POLICY =
                HttpCacheUpdateCheckPolicy.RETURN_CACHE_ON_ERROR;
        /**
         * Default CRL (Certificate Revocation List) check policy.
         */
        public static final CrlCheckPolicy CRL_CHECK_POLICY = CrlCheckPolicy.NO_CHECK;
        /**
         * Default group name pattern.
         */
        public static final String GROUP_NAME_PATTERN = "^[-0-9a-zA-Z_.]+$";
        /**
         * Maximum size of cached resource for each resource.
         */
        public static final long HTTP_CACHE_SIZE_MAX = 100L * 1024;
    }

    /**
     * Keys used to parse the remote metadata list.
     */
    public static class MetadataListKeys {
        /**
         * Key for retrieving the metadata list.
         */
        public static final String LIST = "list";
        /**
         * Key for retrieving the signature of the metadata list.
         */
        public static final String SIGNATURE = "signature";
    }

    /**
     * Keys used to parse the remote metadata of resource.
     */
    public static class MetadataKeys {
        /**
         * Key for retrieving digest value of the resource.
         */
        public static final String DIGEST = "digest";
        /**
         * Key for retrieving size of the resource.
         */
        public static final String SIZE = "size";
        /**
         * Key for retrieving updated timestamp of the metadata.
         */
        public static final String UPDATED = "updated";
        /**
         * Key for retrieving resource URL.
         */
        public static final String URL = "url";
    }

    /**
     * Code representing the type of exception.
     */
    public static class ExceptionCodes {
        /**
         * See {@link com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalArgumentException#getExceptionCode}.
         */
        public static final int ILLEGAL_ARGUMENT = 0;
        /**
         * See {@link com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalStateException#getExceptionCode}.
         */
        public static final int ILLEGAL_STATE = 1;
        /**
         * See {@link com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException#getExceptionCode}.
         */
        public static final int EXECUTION = 2;
        /**
         * See {@link com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException#getExceptionCode}.
         */
        public static final int CANCELLATION = 3;
        /**
         * See {@link com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderDataCorruptException#getExceptionCode}.
         */
        public static final int DATA_CORRUPT = 4;
    }

    /**
     * The size in second of a week (7 days).
     */
    private static final int WEEK_IN_SEC = 7 * 24 * 60 * 60;

    /**
     * The total stream size that can be read at one time.
     */
    public static final int STREAM_SINGLE_READ_MAX = 8 * 1024;

    /**
     * The root package name.
     */
    public static final String ROOT_PACKAGE_NAME = "com.draratro.csx.quiver.core.loader";
}
