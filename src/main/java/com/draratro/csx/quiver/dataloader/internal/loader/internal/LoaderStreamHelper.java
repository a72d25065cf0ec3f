package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderTaskCallback;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderCancellationException;
import com.draratro.csx.quiver.dataloader.internal.loader.exception.LoaderExecutionException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Copies stream data into a digest and an optional output, reporting progress and checking for
 * cancellation per chunk.
 */
public class LoaderStreamHelper {
    private static final String TAG = "LoaderStreamHelper";

    private final LoaderTaskStateHistory mTaskStateHistory;

    public LoaderStreamHelper(@NonNull LoaderTaskStateHistory history) {
        mTaskStateHistory = history;
    }

    /**
     * Null is ignored. Close failures are only logged, so a close failure never hides an earlier
     * error.
     */
    public void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DataLoaderLogger.getInstance().d(TAG, "Ignoring error while closing data stream. Details: %s", e.toString());
            }
        }
    }

    /**
     * Loads object data.
     * @param digest Where to send input stream data.
     * @param inputStream InputStream containing object data.
     * @return The number of bytes read.
     *
     * @throws LoaderCancellationException
     * @throws LoaderExecutionException
     */
    public long readStreamAndUpdateDigest(@NonNull MessageDigest digest, @NonNull InputStream inputStream) {
        // No output, no progress callback; counting starts at zero.
        return readStreamAndUpdateDigest(digest, inputStream, null, 0, 0, null);
    }

    /**
     * Loads object data.
     * @param digest Where to send input stream data.
     * @param inputStream InputStream containing object data.
     * @param outputStream OutputStream to transfer input stream data to. Null if not needed.
     * @param alreadyReadSize Number of bytes already read from input stream.
     * @param totalSize Total size of the input stream data. (number of bytes)
     * @param callback Instance of {@link LoaderTaskCallback} to send progress updates to. Null if not needed.
     * @return The number of bytes read, including alreadyReadSize.
     *
     * @throws LoaderCancellationException
     * @throws LoaderExecutionException
     */
    public long readStreamAndUpdateDigest(@NonNull MessageDigest digest, @NonNull InputStream inputStream, @Nullable OutputStream outputStream, long alreadyReadSize, long totalSize, @Nullable LoaderTaskCallback callback) {
        long size = alreadyReadSize;
        byte[] buf = new byte[8192];
        int len = -1;

        try {
            while ((len = inputStream.read(buf)) != -1) {
                // Checked only after each read returns, so a read that is blocked is not
                // interrupted. The chunk just read is not counted, digested or written.
                if (mTaskStateHistory.getLatest() == LoaderTaskState.CANCELLED) {
                    DataLoaderLogger.getInstance().w(TAG, "Task got cancelled while reading file/network stream.");
                    throw new LoaderCancellationException("Task got cancelled.");
                }

                // Starts from alreadyReadSize. For example, resuming at 1000 and reading 8192
                // bytes gives 9192. The digest only sees bytes read here, not the earlier ones.
                size += len;

                if (callback != null) {
                    long providedTotalSize = size;

                    // A totalSize of zero or less counts as unknown. The current size is then
                    // reported as the total (100%), and the warning is logged on every chunk.
                    if (totalSize > 0) {
                        providedTotalSize = totalSize;
                    } else {
                        DataLoaderLogger.getInstance().w(TAG,
                                "Total size of the download is unknown. Progress updates will always " +
                                        "be 100%.");
                    }

                    callback.onProgress(size, providedTotalSize);
                }

                // The digest and the output receive the same bytes in the same order.
                digest.update(buf, 0, len);

                if (outputStream != null) {
                    outputStream.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            DataLoaderLogger.getInstance().w(TAG, "Error occurred while file/network stream IO.");
            DataLoaderLogger.getInstance().d(TAG, "Error occurred while file/network stream IO. Details: %s", e.toString());
            // Neither stream is closed here; the caller owns both.
            throw new LoaderExecutionException("Data stream IO error. Check getCause() for details." , e);
        } catch (IllegalArgumentException e) {
            DataLoaderLogger.getInstance().w(TAG, "Error occurred while calculating message digest.");
            DataLoaderLogger.getInstance().v(TAG, "Error occurred while calculating message digest: %s", e.toString());
            throw new LoaderExecutionException("Unexpected error. Check getCause() for details." , e);
        }
        return size;
    }

    @NonNull
    public FileInputStream createFileInputStream(@NonNull File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @NonNull
    public FileOutputStream createFileOutputStream(@NonNull File file, boolean append) throws FileNotFoundException {
        // With append set to true, writes go after the existing contents; with false, the file is
        // truncated first.
        return new FileOutputStream(file, append);
    }
}
