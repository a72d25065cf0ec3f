/*
 * Drives one loader task. execute builds a per-task LoaderHttpClient from the current config and
 * publishes a FutureTask. run records RUNNING, calls loadMetadata and then the subclass's load,
 * records SUCCEEDED or FAILED, and reports through the callback. cancel records CANCELLED before
 * aborting the HTTP call, so run and loadMetadata can read the state history to report an
 * IOException as a cancellation and to skip the cache fallback. run's finally removes the task
 * from the group's pool, and the Future methods delegate to the published FutureTask.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.http.HttpCacheUpdateCheckPolicy;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTask;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderIllegalStateException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.LoaderCertificate;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.MetadataComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shared part of the loader tasks: runs once on the group's thread pool, fetches the group's
 * certificate and the resource's signed metadata list, checks the list's signature against the
 * certificate and picks the newest metadata. Subclasses decide what is loaded from there.
 * <p>
 * The metadata list is a JSON object: {@code list} holds the metadata objects (url, digest, size,
 * updated) and {@code signature} the Base64 SHA256withRSA signature of the list's JSON text.
 */
public abstract class LoaderBaseTask implements LoaderTask {
    private static final String TAG = "LoaderBaseTask";

    protected final GroupedLoaderContext mLoaderContext;
    protected final LoaderResourceUrl mResourceUrl;
    protected final URL mCertificateUrl;
    /**
     * Field initializers run in textual order, so the stream helper receives this already-built
     * history and shares it with the task.
     */
    protected final LoaderTaskStateHistory mStateHistory = new LoaderTaskStateHistory();
    protected final LoaderStreamHelper mStreamHelper = new LoaderStreamHelper(mStateHistory);

    /**
     * Volatile because cancel, isDone and get are not synchronized and may read the future that
     * execute published from another thread.
     */
    @Nullable
    private volatile FutureTask<LoaderResource> mFuture;
    /**
     * Null until execute builds it; cancel checks for that before aborting a call.
     */
    @Nullable
    protected volatile LoaderHttpClient mHttpClient;

    protected LoaderBaseTask(@NonNull GroupedLoaderContext loaderContext, @NonNull LoaderResourceUrl resourceUrl, @NonNull URL certificateUrl) {
        mLoaderContext = loaderContext;
        mResourceUrl = resourceUrl;
        mCertificateUrl = certificateUrl;
    }

    /**
     * Loads the resource once the metadata is known.
     */
    @NonNull
    protected abstract LoaderResource load(@NonNull JSONObject metadata, @Nullable Headers headers,
                                           @NonNull LoaderTaskCallback callback) throws IOException;

    @Override
    public void execute(@NonNull LoaderTaskCallback loaderTaskCallback) {
        execute(null, loaderTaskCallback);
    }

    @Override
    public synchronized void execute(@Nullable final Headers loaderHeaders, @NonNull final LoaderTaskCallback loaderTaskCallback) {
        // A task runs at most once; a second execute throws, but a rejected submission below
        // resets the future so execute may be called again.
        if (mFuture != null) {
            throw new LoaderIllegalStateException("Task already executed.");
        }
        ExecutorService threadPool = mLoaderContext.getThreadPool();
        if (threadPool == null || mLoaderContext.getConfigKeeper() == null) {
            throw new LoaderIllegalStateException("Loader group is terminated.");
        }
        final LoaderConfig config = mLoaderContext.getConfigKeeper().currentConfig();
        // The client shares the group's connection pool and HTTP cache; it is built from the
        // config current at execute time.
        mHttpClient = new LoaderHttpClient(config, mLoaderContext.getHttpConnectionPool(), mLoaderContext.getHttpCache(), null);

        // The callable's result, or any exception it throws, becomes the future's value or the
        // cause of the ExecutionException that get raises.
        FutureTask<LoaderResource> future = new FutureTask<>(() -> run(loaderHeaders, loaderTaskCallback));
        mFuture = future;
        try {
            threadPool.execute(future);
        } catch (RejectedExecutionException e) {
            mFuture = null;
            throw new LoaderIllegalStateException("Loader group is shutting down.");
        }
    }

    @NonNull
    private LoaderResource run(@Nullable Headers headers, @NonNull LoaderTaskCallback callback) throws LoaderException {
        // RUNNING comes first; a later cancel appends CANCELLED after it, and that is what the
        // catch blocks below read as the latest state.
        mStateHistory.add(LoaderTaskState.RUNNING);
        try {
            LoaderResource resource = load(loadMetadata(headers), headers, callback);
            mStateHistory.add(LoaderTaskState.SUCCEEDED);
            callback.onComplete(null, resource);
            return resource;
        } catch (IOException e) {
            LoaderException error = mStateHistory.getLatest() == LoaderTaskState.CANCELLED
                    ? new LoaderCancellationException("Task got cancelled.")
                    : new LoaderExecutionException("Network error. Check getCause() for details.", e);
            fail(error, callback);
            throw error;
        } catch (LoaderException e) {
            fail(e, callback);
            throw e;
        } finally {
            // Runs after success and failure alike, so a finished task leaves the group's pool; a
            // group without a pool skips this.
            LoaderTaskPool pool = mLoaderContext.getTaskPool();
            if (pool != null) {
                pool.remove(this);
            }
        }
    }

    private void fail(@NonNull LoaderException error, @NonNull LoaderTaskCallback callback) {
        // A cancelled task keeps CANCELLED as its latest state instead of gaining FAILED.
        if (mStateHistory.getLatest() != LoaderTaskState.CANCELLED) {
            mStateHistory.add(LoaderTaskState.FAILED);
        }
        DataLoaderLogger.getInstance().w(TAG, "Loading [%s] failed: %s", mResourceUrl.getMetadataListUrl(), error.getMessage());
        callback.onComplete(error, null);
    }

    @NonNull
    private String readBody(@NonNull Response response, @NonNull String what) throws IOException {
        // The body is closed on every path; a failed status names what was fetched, e.g. "Failed
        // to get certificate: HTTP 404".
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new LoaderExecutionException("Failed to get " + what + ": HTTP " + response.code());
            }
            return body.string();
        }
    }

    /**
     * The group's certificate: the stored copy while it is not expired, else downloaded again.
     */
    @NonNull
    private X509Certificate loadCertificate(@Nullable Headers headers) throws IOException {
        String name = mCertificateUrl.toString();
        // Certificates are keyed by the URL text; without a store, every run downloads the
        // certificate.
        LoaderCertificate stored = mLoaderContext.getCertificateStore() != null ? mLoaderContext.getCertificateStore().get(name) : null;
        String pem;
        // Store expiry is in epoch seconds, so milliseconds are divided by 1000; a copy exactly at
        // its expiry second counts as expired.
        if (stored != null && stored.getPemCertificate() != null && stored.getExpiryDateEpoch() > System.currentTimeMillis() / 1000L) {
            pem = stored.getPemCertificate();
        } else {
            Response response = mHttpClient.getWithoutHttpCache(name, headers, null);
            String lastModified = response.header("Last-Modified");
            pem = readBody(response, "certificate");
            if (mLoaderContext.getCertificateStore() != null) {
                // The fresh copy is stored with expiry now plus
                // CERTIFICATE_EXPIRY_DURATION_MIN_SEC, before the PEM is parsed; the catch below
                // undoes this if parsing fails.
                mLoaderContext.getCertificateStore().put(new LoaderCertificate()
                        .setDownloadUrl(name)
                        .setLastModified(lastModified)
                        .setPemCertificate(pem)
                        .setExpiryDateEpoch(System.currentTimeMillis() / 1000L + LoaderConstants.Defaults.CERTIFICATE_EXPIRY_DURATION_MIN_SEC));
            }
        }
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            // checkValidity tests the certificate's own validity dates, separately from the
            // store's expiry.
            certificate.checkValidity();
            return certificate;
        } catch (GeneralSecurityException e) {
            // A certificate that fails to parse or is out of its dates is removed, so the next run
            // downloads it instead of reusing it until store expiry.
            if (mLoaderContext.getCertificateStore() != null) {
                mLoaderContext.getCertificateStore().remove(name);
            }
            throw new LoaderExecutionException("Invalid certificate. Check getCause() for details.", e);
        }
    }

    /**
     * Downloads the metadata list, checks its signature and returns the newest metadata.
     */
    @NonNull
    protected JSONObject loadMetadata(@Nullable Headers headers) throws IOException {
        // The certificate comes first, so a certificate failure stops the task before the metadata
        // list is requested.
        X509Certificate certificate = loadCertificate(headers);
        String url = mResourceUrl.getMetadataListUrl();
        String text;
        try {
            text = readBody(mHttpClient.getWithHttpCache(url, headers, null), "metadata list");
        } catch (IOException e) {
            // The cached copy is tried only when the task is not cancelled and the policy is
            // RETURN_CACHE_ON_ERROR; otherwise the original IOException propagates.
            if (mStateHistory.getLatest() == LoaderTaskState.CANCELLED
                    || mLoaderContext.getConfigKeeper().currentConfig().getHttpCacheUpdateCheckPolicy() != HttpCacheUpdateCheckPolicy.RETURN_CACHE_ON_ERROR) {
                throw e;
            }
            DataLoaderLogger.getInstance().w(TAG, "Metadata list not reachable; using the cached copy.");
            // FORCE_CACHE answers only from OkHttp's cache; with no cached copy OkHttp returns
            // 504, which readBody turns into an error.
            text = readBody(mHttpClient.getWithHttpCache(url, headers, CacheControl.FORCE_CACHE), "cached metadata list");
        }
        try {
            JSONObject metadataList = new JSONObject(text);
            JSONArray list = metadataList.getJSONArray(LoaderConstants.MetadataListKeys.LIST);
            // Bad Base64 throws IllegalArgumentException, reported below as a malformed list.
            byte[] signature = Base64.getDecoder().decode(metadataList.getString(LoaderConstants.MetadataListKeys.SIGNATURE));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(certificate.getPublicKey());
            // The verified bytes are org.json's UTF-8 serialization of the parsed list array, not
            // the raw response text.
            verifier.update(list.toString().getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(signature)) {
                throw new LoaderDataCorruptException("Metadata list signature does not match.");
            }
            List<JSONObject> metadata = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                metadata.add(list.getJSONObject(i));
            }
            // A validly signed but empty list is an execution error, not corrupt data.
            if (metadata.isEmpty()) {
                throw new LoaderExecutionException("Metadata list is empty.");
            }
            // MetadataComparator's order decides which entry is returned; index 0 after sorting.
            Collections.sort(metadata, new MetadataComparator());
            return metadata.get(0);
        } catch (JSONException | IllegalArgumentException e) {
            throw new LoaderDataCorruptException("Metadata list is malformed: " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new LoaderExecutionException("Failed to verify the metadata list. Check getCause() for details.", e);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        FutureTask<LoaderResource> future = mFuture;
        // Before execute or after completion there is nothing to cancel; false is returned and the
        // history is left unchanged.
        if (future == null || future.isDone()) {
            return false;
        }
        // CANCELLED is recorded before the call is aborted, so an IOException raised in run after
        // this point is reported as a cancellation.
        mStateHistory.add(LoaderTaskState.CANCELLED);
        LoaderHttpClient client = mHttpClient;
        if (client != null) {
            client.cancelCall();
        }
        // FutureTask.cancel may still return false if the task just finished; the CANCELLED entry
        // stays in the history.
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        FutureTask<LoaderResource> future = mFuture;
        return future != null && future.isCancelled();
    }

    @Override
    public boolean isDone() {
        FutureTask<LoaderResource> future = mFuture;
        return future != null && future.isDone();
    }

    @NonNull
    private FutureTask<LoaderResource> started() {
        // get before execute throws IllegalStateException instead of blocking.
        FutureTask<LoaderResource> future = mFuture;
        if (future == null) {
            throw new IllegalStateException("Task has not been executed.");
        }
        return future;
    }

    @Override
    public LoaderResource get() throws InterruptedException, ExecutionException {
        return started().get();
    }

    @Override
    public LoaderResource get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return started().get(timeout, unit);
    }

    /**
     * Removes a partly written temporary file, ignoring failures.
     */
    protected void discard(@NonNull java.io.File file) {
        // A failed removal is only logged at debug level; nothing is thrown.
        if (!FileUtil.removeFileIfPresent(file)) {
            DataLoaderLogger.getInstance().d(TAG, "Could not remove [%s].", file.getAbsolutePath());
        }
    }
}
