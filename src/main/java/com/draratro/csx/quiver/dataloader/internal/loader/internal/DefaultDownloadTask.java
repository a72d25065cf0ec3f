/*
 * Supplies the load step that LoaderBaseTask.run calls with the first sorted metadata entry and
 * the caller's headers. It reads url, digest and size from that entry and derives the target path
 * from the group and the resource path. It ends either in an early return without network use or
 * in a streamed copy. Both paths return a DownloadedLoaderResource holding the destination's
 * absolute path and the metadata. Errors leave load as exceptions that run reports through the
 * callback.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.messagedigest.HexUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderDataCorruptException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.DownloadedLoaderResource;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.GroupedTemporaryDownloadDirectory;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.TemporaryDownloadFile;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the newest metadata of a resource and the data file it names. A file already downloaded
 * with the same digest is reused; a new one goes to a temporary file first and is moved into the
 * download directory once its SHA-256 digest matches the metadata.
 */
public class DefaultDownloadTask extends LoaderBaseTask {
    private static final String TAG = "DefaultDownloadTask";

    public DefaultDownloadTask(@NonNull GroupedLoaderContext loaderContext, @NonNull LoaderResourceUrl resourceUrl, @NonNull URL certificateUrl) {
        super(loaderContext, resourceUrl, certificateUrl);
    }

    @NonNull
    @Override
    protected LoaderResource load(@NonNull JSONObject metadata, @Nullable Headers headers, @NonNull LoaderTaskCallback callback) throws IOException {
        // Absent keys fall back to empty text, and size to -1, so the check below rejects both
        // missing and blank url or digest. A size of -1 is still passed on to the stream copy.
        String url = metadata.optString(LoaderConstants.MetadataKeys.URL, "");
        String digestHex = metadata.optString(LoaderConstants.MetadataKeys.DIGEST, "");
        long size = metadata.optLong(LoaderConstants.MetadataKeys.SIZE, -1L);
        if (url.isEmpty() || digestHex.isEmpty()) {
            throw new LoaderDataCorruptException("Metadata has no url or digest.");
        }

        LoaderConfig config = mLoaderContext.getConfigKeeper().currentConfig();
        File baseDir = new File(config.getDownloadDirPath());
        // Gives <downloadDir>/<group>/<domain>/<resource>[/<platform>]; e.g. group g, domain d,
        // resource r and no platform give <downloadDir>/g/d/r.
        File downloadDir = new File(new File(baseDir, mLoaderContext.getGroup()), mResourceUrl.getResourcePath());
        DownloadedResourceHandler handler = new DownloadedResourceHandler(mStreamHelper);
        File destination = handler.getDownloadedFile(downloadDir, url);

        try {
            // An existing file is hashed in full before any request is made; when
            // validateFileDigest accepts that hash, the network is skipped entirely.
            String existing = destination.exists() ? handler.readFileAndCalculateDigest(destination) : null;
            if (existing != null && handler.validateFileDigest(digestHex, existing)) {
                DataLoaderLogger.getInstance().d(TAG, "Resource [%s] is up to date.", url);
                return new DownloadedLoaderResource(mResourceUrl, destination.getAbsolutePath(), metadata);
            }

            File tempDir = new GroupedTemporaryDownloadDirectory(mLoaderContext.getGroup(), baseDir, mResourceUrl).getFile();
            FileUtil.createDirsIfAbsent(tempDir);
            File tempFile = new TemporaryDownloadFile(tempDir.getAbsolutePath(), url).getFile();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // The data request bypasses the HTTP cache and carries the caller's headers.
            Response response = mHttpClient.getWithoutHttpCache(url, headers, null);
            // try-with-resources closes the body even when the status check throws; a non-2xx
            // status or missing body ends the task through run's error handling.
            try (ResponseBody body = response.body()) {
                if (!response.isSuccessful() || body == null) {
                    throw new LoaderExecutionException("Failed to download data: HTTP " + response.code());
                }
                InputStream in = body.byteStream();
                FileOutputStream out = mStreamHelper.createFileOutputStream(tempFile, false);
                try {
                    // The same bytes go to the temp file and to the SHA-256 digest, with the
                    // metadata size passed along; the output stream is closed in finally even when
                    // the copy fails.
                    mStreamHelper.readStreamAndUpdateDigest(digest, in, out, 0, size, callback);
                } finally {
                    mStreamHelper.closeQuietly(out);
                }
            }
            // The computed digest is hex-encoded and compared with the metadata text; on a
            // mismatch the temp file is removed before the corrupt-data error is thrown.
            if (!handler.validateFileDigest(digestHex, HexUtil.encodeHexString(digest.digest()))) {
                discard(tempFile);
                throw new LoaderDataCorruptException("Downloaded data does not match its digest.");
            }
            handler.moveTempFileToDownloadDir(downloadDir, destination, tempFile);
            return new DownloadedLoaderResource(mResourceUrl, destination.getAbsolutePath(), metadata);
        } catch (NoSuchAlgorithmException e) {
            throw new LoaderExecutionException("SHA-256 is not available.", e);
        }
    }
}
