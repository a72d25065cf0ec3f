package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.core.common.util.FileUtil;
import com.draratro.csx.quiver.core.common.util.StringUtil;
import com.draratro.csx.quiver.core.messagedigest.HexUtil;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper class to handle the downloaded resource files.
 *
 */
public class DownloadedResourceHandler {

    private static final String TAG = "DownloadedResourceHandler";
    @NonNull
    private final LoaderStreamHelper mStreamHandler;

    /**
     * Constructor.
     *
     * @param streamHandler {@link LoaderStreamHelper} object.
     */
    public DownloadedResourceHandler(@NonNull LoaderStreamHelper streamHandler) {
        mStreamHandler = streamHandler;
    }

    /**
     * Returns file present in the specified directory and represented by the passed url.
     * @param directory directory in which file is present.
     * @param url URL by which file to be returned is represented.
     * @return {@link File} object for the file represented by the passed URL.
     */
    @NonNull
    public File getDownloadedFile(@NonNull File directory, @NonNull String url) {
        String fileName;
        URL downloadUrl;
        try {
            // A malformed URL is rethrown as a LoaderExecutionException that keeps the parse error
            // as its cause.
            downloadUrl = new URL(url);
        } catch (MalformedURLException e) {
            DataLoaderLogger.getInstance().w(TAG, "Download file url present in metadata list file is invalid.");
            DataLoaderLogger.getInstance().d(TAG, "Download file url[%s] present in metadata list file is invalid. Details: %s", url, e);
            throw new LoaderExecutionException("Metadata has invalid file url to download from. " +
                    "Please check metadata list file. Check getCause() for details.", e);
        }
        // The file name is the last path segment, and getPath() leaves out any query string. For
        // example, path "/a/b/data.bin" gives "data.bin". A URL with no path throws, and so does a
        // path ending in '/', such as "/a/b/".
        String path = downloadUrl.getPath();
        if (!StringUtil.isNullOrEmpty(path)) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
            if (!StringUtil.isNullOrEmpty(fileName)) {
                return new File(directory, fileName);
            } else {
                DataLoaderLogger.getInstance().w(TAG, "Download file url present in metadata list file has no filename.");
                DataLoaderLogger.getInstance().d(TAG, "Download file url[%s] present in metadata list file has no filename.", url);
                throw new LoaderExecutionException("Metadata has invalid file url to download from. Please check metadata list file.");
            }
        } else {
            DataLoaderLogger.getInstance().w(TAG, "Download file url present in metadata list file has no path.");
            DataLoaderLogger.getInstance().d(TAG, "Download file url[%s] present in metadata list file has no path.", url);
            throw new LoaderExecutionException("Metadata has invalid file url to download from. Please check metadata list file.");
        }
    }

    /**
     * Moves downloaded file to download directory.
     *
     * @param resourceDownloadDir   directory where files to be downloaded.
     * @param resourceDestination   file to be downloaded.
     * @param tmpResourceDestination downloaded temporary file.
     */
    public void moveTempFileToDownloadDir(@NonNull File resourceDownloadDir, @NonNull File resourceDestination, @NonNull File tmpResourceDestination) {
        // Remove old files from download dir
        if (!FileUtil.removeDirsIfPresent(resourceDownloadDir)) {
            // Failing to clear the directory is only logged. Because the directory is emptied
            // before the move, older downloads in it do not survive a successful move.
            DataLoaderLogger.getInstance().w(TAG, "Failed to clean up old files from resource download dir. Will retry on next download.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to clean up old files from resource download dir: %s", resourceDownloadDir.toString());
        }
        // Create dir for downloaded file.
        if (!FileUtil.createDirsIfAbsent(resourceDownloadDir)) {
            // Continue execution if download dir is not created.
            DataLoaderLogger.getInstance().w(TAG, "Failed to create resource download dir: [%s].",
                    resourceDownloadDir.getAbsolutePath());
        }
        // Move the downloaded file to download dir
        DataLoaderLogger.getInstance().v(TAG, "Renaming downloaded resource from[%s] to [%s].",
                tmpResourceDestination.getAbsolutePath(), resourceDestination.getAbsolutePath());
        // Only a failed move stops this method. The earlier cleanup and create failures are just
        // logged and left for the move to decide.
        if (!FileUtil.moveFile(tmpResourceDestination, resourceDestination)) {
            DataLoaderLogger.getInstance().w(TAG, "Error in moving downloaded file to download directory.");
            DataLoaderLogger.getInstance().v(TAG, "Error in moving downloaded file[%s] to download directory[%s]",
                    tmpResourceDestination.getAbsolutePath(), resourceDownloadDir.getAbsolutePath());
            throw new LoaderExecutionException("Failed to save downloaded file to download directory. " +
                    "Please make sure that the download dir is writable.");
        }
    }

    /**
     * Reads a file and calculate its SHA-256 digest value.
     *
     * @param file The file from which hex encoded digest has to be computed.
     * @return hex encoded digest of the file which is {@code null} if file at specified path does not exist or is corrupted.
     * @throws {@link NoSuchAlgorithmException} If SHA-256 algorithm does not exists.
     */
    @Nullable
    public String readFileAndCalculateDigest(@NonNull File file) throws NoSuchAlgorithmException {
        // An unavailable SHA-256 algorithm is thrown to the caller before any file is opened.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream fis = null;
        long totalReadLength;
        try {
            fis = mStreamHandler.createFileInputStream(file);
            totalReadLength = mStreamHandler.readStreamAndUpdateDigest(digest, fis);
        } catch (FileNotFoundException e) {
            DataLoaderLogger.getInstance().d(TAG, "Cache file[%s] did not exist.", file.getAbsolutePath());
            return null;
        } finally {
            mStreamHandler.closeQuietly(fis);
        }
        // Comparing the bytes read with the file length catches short reads. For example, if 512
        // of 1024 bytes are read, the file is deleted and null is returned. Callers then see the
        // same result as for a missing file.
        long totalDataSize = file.length();
        if (totalReadLength != totalDataSize) {
            DataLoaderLogger.getInstance().w(TAG, "Ignoring error occurred while reading cache file. totalReadLength[%d] != totalDataSize[%d]", totalReadLength, totalDataSize);
            // A failed delete is ignored, and null is still returned.
            if (!FileUtil.removeFileIfPresent(file)) {
                DataLoaderLogger.getInstance().w(TAG, "Error while deleting corrupted file. Ignored.");
                DataLoaderLogger.getInstance().d(TAG, "Error while deleting corrupted file[%s].", file.getAbsolutePath());
            }
            // Return null to force cache invalidation of the file.
            return null;
        }
        return HexUtil.encodeHexString(digest.digest());
    }

    /**
     * Performs digest check.
     *
     * @param reqdDigestHex desired the hex encoded sha-256 digest value.
     * @param actualDigestHex actual the hex encoded sha-256 digest value.
     * @return {@code true} if digest is the same {@code false} otherwise.
     */
    public boolean validateFileDigest(@NonNull String reqdDigestHex, @NonNull String actualDigestHex) {
        // The comparison ignores case, so "AB12" matches "ab12", and hex values written in either
        // case are accepted.
        return reqdDigestHex.equalsIgnoreCase(actualDigestHex);
    }
}
