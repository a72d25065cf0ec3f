/*
 * Loads the cloud configuration for a given version and answers through a Completable callback.
 * loadCloudConfig takes the version and test flag from an optional map. It returns a live
 * in-memory cache entry if one exists, and otherwise calls requestConfig. handleResponse checks
 * the HTTP reply, parses it into SSCoreCloudConfig, writes it to both caches under the same key,
 * and passes the outcome to onRequestResult. That method delivers success, retries a failed
 * primary request against the secondary endpoint, and after a secondary failure answers from the
 * disk cache or with the error. The HTTP client and both caches are Optionals, and each step copes
 * with any of them being empty.
 */
package jp.obnotia.sscore.cloudconfig;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.util.Map;

import jp.obnotia.sscore.cache.SSCoreCache;
import jp.obnotia.sscore.cache.SSCoreCacheIO;
import jp.obnotia.sscore.cache.SSCoreCacheItem;
import jp.obnotia.sscore.cache.SSCoreCacheWritingException;
import jp.obnotia.sscore.cloudconfig.SSCoreCloudConfig.Version;
import jp.obnotia.sscore.http.SSCoreHttp;
import jp.obnotia.sscore.http.SSCoreHttpAggregation;
import jp.obnotia.sscore.http.SSCoreHttpClient;
import jp.obnotia.sscore.http.SSCoreHttpRequest;
import jp.obnotia.sscore.http.SSCoreHttpResponse;
import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

import org.json.JSONObject;

final class CloudConfigLoader implements SSCoreCloudConfigLoadable {
    /**
     * PRIMARY and SECONDARY are compared by reference in onRequestResult, so a new API built with
     * the primary URL is not treated as primary.
     */
    public static class API {
        public API(@NonNull String url) {
            this.url = url;
        }

        public static final API PRIMARY = new API("https://cdn-primary.example/config.json");
        public static final API SECONDARY = new API("https://cdn-secondary.example/config.json");

        public final String url;
    }

    public static class CacheSpec {
        /**
         * Disk entries are written with this 30-day validity; in-memory entries are written
         * without one.
         */
        public static final SSCoreCacheItem.DurationForCacheValidity VALIDITY =
                SSCoreCacheItem.DurationForCacheValidity.inDays(30L);
    }

    /**
     * Production wiring: a new HTTP client, the disk cache if it opens, and the shared in-memory
     * cache.
     */
    public CloudConfigLoader(@NonNull Context context) {
        this(
                Optional.of(new SSCoreHttpAggregation(SSCoreHttp.newClient())),
                openDiskCache(context),
                Optional.of(SSCoreCache.IN_MEMORY)
        );
    }

    @Override
    public void loadCloudConfig(@NonNull Completable completable) {
        // With no config map, the version is LATEST and the primary endpoint is used.
        loadCloudConfig(Optional.empty(), completable);
    }

    /**
     * Any Optional may be empty. With no HTTP client, every network request fails at once. Empty
     * caches are skipped on read and on write.
     */
    public CloudConfigLoader(
            @NonNull Optional httpClient,
            @NonNull Optional diskCache,
            @NonNull Optional memoryCache
    ) {
        this.httpClient = httpClient;
        this.diskCache = diskCache;
        this.memoryCache = memoryCache;
    }

    /**
     * Any RuntimeException while opening the disk cache yields an empty Optional, so the loader
     * still works without disk caching.
     */
    public static Optional openDiskCache(Context context) {
        Optional diskCache;

        try {
            diskCache = Optional.of(SSCoreCache.getDisk(context));
        } catch (RuntimeException e) {
            diskCache = Optional.empty();
        }

        return diskCache;
    }

    /**
     * A write failure is logged and swallowed, so caching never changes the result sent to the
     * caller.
     */
    private void writeDiskCache(SSCoreCacheItem item, Version configVersion, SSCoreCacheIO cacheIO) {
        try {
            cacheIO.writeCache(item, makeCacheStorageKey(configVersion));
        } catch (SSCoreCacheWritingException e) {
            SSCoreLogger.DEFAULT.error("Failed to write the cloud config to disk cache:", e);
        }
    }

    @Override
    public void loadCloudConfig(@NonNull Optional config, @NonNull Completable completable) {
        Version configVersion;
        try {
            // An absent config map or a missing version key selects Version.LATEST.
            String configVersionData = (String) ((Map) config.unwrap()).get(KEY_FOR_CONFIG_VERSION);
            configVersion = configVersionData != null ? new Version(configVersionData) : Version.LATEST;
        } catch (Optional.NotPresentException e) {
            configVersion = Version.LATEST;
        }


        // A NotPresentException from either Optional falls through to the network. This happens
        // when there is no memory cache, or no entry for this key.
        try {
            SSCoreCacheItem cachedItem = (SSCoreCacheItem) ((SSCoreCacheIO) memoryCache
                    .unwrap())
                    .cache(makeCacheStorageKey(configVersion))
                    .unwrap();
            // An entry that exists but is no longer alive is ignored here and replaced after the
            // next successful download.
            if (cachedItem.isAlive()) {
                SSCoreLogger.DEFAULT.debug("Use the cloud config in-memory cache.");
                completable.onComplete(Result.success((SSCoreCloudConfig) cachedItem.data().unwrap()));
                return;
            }
        } catch (Optional.NotPresentException e) {
            // Does nothing.
        }

        // A missing map or a missing "testMode" key leaves test mode off; the NullPointerException
        // comes from unboxing a null value.
        boolean testMode;
        try {
            testMode = (boolean) ((Map) config.unwrap()).get(KEY_FOR_TEST_MODE);
        } catch (Optional.NotPresentException | NullPointerException e) {
            testMode = false;
        }

        // Test mode starts at SECONDARY, so a failure there skips the secondary retry and goes
        // straight to the disk fallback in onRequestResult.
        requestConfig(testMode ? API.SECONDARY : API.PRIMARY, configVersion, completable);
    }

    /**
     * The memory and disk caches share this key, e.g. "jp.obnotia.sscore.CloudConfig.v13" for
     * LATEST.
     */
    private String makeCacheStorageKey(Version configVersion) {
        return "jp.obnotia.sscore.CloudConfig." + configVersion.toString();
    }

    private void writeMemoryCache(
            SSCoreCacheItem item,
            Version configVersion,
            SSCoreCacheIO cacheIO
    ) {
        try {
            cacheIO.writeCache(item, makeCacheStorageKey(configVersion));
        } catch (SSCoreCacheWritingException e) {
            SSCoreLogger.DEFAULT.error("Failed to write the cloud config to in-memory cache:", e);
        }
    }

    // region Request and Response

    public final void requestConfig(
            API api,
            Version configVersion,
            Completable completable
    ) {
        // This failure goes straight to the caller and bypasses onRequestResult, so there is no
        // secondary retry and no disk fallback.
        if (!httpClient.isPresent()) {
            completable.onComplete(
                    Result.failure(
                            SSCoreCloudConfigException.connectionError(
                                    new Exception(
                                            "HTTP client is not available"
                                    )
                            )
                    )
            );

            return;
        }

        SSCoreLogger.DEFAULT.debug("Loading the cloud config from " + api.url);

        SSCoreHttpRequest request;

        // A failure to build the request is also reported directly, without retry or cache
        // fallback.
        try {
            request = new SSCoreHttpRequest.Builder(api.url).build();
        } catch (MalformedURLException | SSCoreHttpRequest.InvalidRequestParameterException e) {
            completable.onComplete(Result.failure(SSCoreCloudConfigException.connectionError(e)));
            return;
        }

        ((SSCoreHttpClient) httpClient.forced()).request(request, result -> handleResponse(
                configVersion,
                api,
                completable,
                result
        ));
    }

    /**
     * Routes every parsed outcome. Success goes to the caller unchanged, a primary failure retries
     * once on the secondary, and a secondary failure tries the disk cache. Example: the primary
     * returns 500, the secondary fails to connect, and the disk holds an entry for "v13", so the
     * caller gets that cached config.
     */
    public final void onRequestResult(
            Version configVersion,
            API api,
            Completable completable,
            Result result
    ) {
        if (result.isSuccess()) {
            completable.onComplete(result);
            return;
        }

        if (api == API.PRIMARY) {
            SSCoreLogger.DEFAULT.debug("Try to load from the secondary server.");

            requestConfig(API.SECONDARY, configVersion, completable);
            return;
        }

        // Both servers failed: fall back to the disk cache.
        try {
            // Unlike the in-memory path, this code makes no isAlive check on the disk entry it
            // reads.
            SSCoreCacheItem cachedItem = (SSCoreCacheItem) ((SSCoreCacheIO) diskCache
                    .unwrap())
                    .cache(makeCacheStorageKey(configVersion))
                    .unwrap();
            completable.onComplete(Result.success((SSCoreCloudConfig) cachedItem.data().unwrap()));
        } catch (Optional.NotPresentException e) {
            // With no disk entry, the caller gets the error from the last network attempt; the
            // NotPresentException is used only if that result carried no error.
            completable.onComplete(
                    Result.failure(
                            (SSCoreCloudConfigException) result.error.orElse(
                                    SSCoreCloudConfigException.connectionError(e)
                            )
                    )
            );
        }
    }

    /**
     * Turns the raw HTTP result into a config or an SSCoreCloudConfigException. Every check
     * throws, so one catch block reports all failures through onRequestResult.
     */
    private void handleResponse(
            Version configVersion,
            API api,
            Completable completable,
            Result response
    ) {
        try {
            if (response.error.isPresent()) {
                throw SSCoreCloudConfigException.connectionError((Exception) response.error.forced());
            }

            if (!response.data.isPresent()) {
                throw SSCoreCloudConfigException.invalidResponse();
            }

            SSCoreHttpResponse httpResponse = (SSCoreHttpResponse) response.data.forced();

            int statusCode = httpResponse.statusCode;
            // Only exactly 200 is accepted; any other status, including other 2xx codes, is
            // reported as an invalid response.
            if (statusCode != 200) {
                throw SSCoreCloudConfigException.invalidResponse(statusCode);
            }

            SSCoreCloudConfig config;

            // A missing JSON body or a config without a required section becomes an invalid-format
            // error.
            try {
                config = new SSCoreCloudConfig(
                        (JSONObject) httpResponse.readJson().unwrap(),
                        configVersion
                );
            } catch (
                    SSCoreCloudConfig.InvalidParameterException
                            | Optional.NotPresentException e
            ) {
                throw SSCoreCloudConfigException.invalidFormatForResponseData(e);
            }

            // Caches are written before the caller is told, so a later load can hit the in-memory
            // entry. The memory item carries no validity, while the disk item gets
            // CacheSpec.VALIDITY.
            SSCoreCacheItem memoryCacheItem = new SSCoreCacheItem(config);
            memoryCache.ifPresent(cacheIO -> writeMemoryCache(
                    memoryCacheItem,
                    configVersion,
                    (SSCoreCacheIO) cacheIO
            ));

            SSCoreCacheItem diskCacheItem = new SSCoreCacheItem(
                    config,
                    CacheSpec.VALIDITY
            );
            diskCache.ifPresent(diskIO -> writeDiskCache(
                    diskCacheItem,
                    configVersion,
                    (SSCoreCacheIO) diskIO
            ));

            SSCoreLogger.DEFAULT.debug("Loaded the cloud config from " + api.url);
            // The full config goes only to the development logger; the default logger records just
            // the source URL.
            SSCoreLogger.DEVELOPMENT.debug("Loaded the cloud config: " + config);

            onRequestResult(configVersion, api, completable, Result.success(config));
        } catch (SSCoreCloudConfigException e) {
            SSCoreLogger.DEFAULT.error("Failed to load the cloud config from " + api.url, e);
            onRequestResult(configVersion, api, completable, Result.failure(e));
        }
    }

    //endregion

    public final Optional httpClient;
    public final Optional diskCache;
    public final Optional memoryCache;

    /**
     * Keys read from the optional config map passed to loadCloudConfig: "testMode" must hold a
     * Boolean and "configVersion" a String.
     */
    private static final String KEY_FOR_TEST_MODE = "testMode";
    private static final String KEY_FOR_CONFIG_VERSION = "configVersion";
}
