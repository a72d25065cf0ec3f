/*
 * Wraps the outcome of one download: an optional file on disk plus its metadata JSON. The file
 * contents are read on demand. getDataAsString reopens the file and reads all of it into memory on
 * every call, decoding it with the loader's default character encoding, and getDataAsJson parses
 * that text. A missing file yields null, while open, read and parse failures are logged and
 * rethrown as DataLoaderExecutionException. Nothing read is cached, so repeated calls repeat the
 * disk work.
 */
package com.draratro.csx.quiver.dataloader.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.DataLoaderLogger;
import com.draratro.csx.quiver.dataloader.DataLoaderResult;
import com.draratro.csx.quiver.dataloader.exception.DataLoaderExecutionException;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConstants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLoaderCommonResult implements DataLoaderResult {

    private static final String TAG = DataLoaderCommonResult.class.getSimpleName();

    private final File mDownloadedFile;

    private final JSONObject mMetadata;

    /**
     * The file is null when the loader reported an empty path; the metadata is kept by reference
     * and handed back as is by getMetadata.
     */
    public DataLoaderCommonResult(@Nullable File downloadedFile, @NonNull JSONObject metadata) {
        mDownloadedFile = downloadedFile;
        mMetadata = metadata;
    }

    @Override
    @Nullable
    public JSONObject getDataAsJson() {
        String dataAsString = getDataAsString();
        // No downloaded file gives null here too, rather than an exception.
        if (dataAsString == null) {
            return null;
        }

        try {
            return new JSONObject(dataAsString);
        } catch (JSONException e) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to parse data as JSON. ");
            DataLoaderLogger.getInstance().d(TAG, "Failed to parse data as JSON. Error: %s", e.toString());
            // The exception is unchecked, since the method declares no throws clause; text that is
            // not a JSON object, such as a bare array, also lands here.
            throw new DataLoaderExecutionException("Failed to parse data as JSON string.", e);
        }
    }

    @Override
    @Nullable
    public String getDataAsString() {
        if (mDownloadedFile == null) {
            DataLoaderLogger.getInstance().w(TAG, "No downloaded data.");
            return null;
        }

        FileInputStream fileInputStream = null;
        String result;

        try {
            fileInputStream = new FileInputStream(mDownloadedFile);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1; only the count c is copied, so a
            // final short read of, say, 300 bytes adds just those 300 bytes.
            byte[] buffer = new byte[1024];
            int c;
            while ((c = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, c);
            }
            // Decoding runs once over all collected bytes, so a multi-byte character split across
            // two chunks still decodes correctly; an unsupported charset name would surface as an
            // IOException and take the branch below.
            result = byteArrayOutputStream.toString(LoaderConstants.Defaults.CHARACTER_ENCODING.name());
        } catch (FileNotFoundException e) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to open the downloaded file.");
            DataLoaderLogger.getInstance().d(TAG, "Failed to open the downloaded file: [%s], Error: %s",
                    mDownloadedFile.getAbsolutePath(), e.toString());
            throw new DataLoaderExecutionException(
                    "Failed to open the downloaded file. Check getCause() for details.", e);
        } catch (IOException e) {
            DataLoaderLogger.getInstance().w(TAG, "Failed to read the downloaded file. ");
            DataLoaderLogger.getInstance().d(
                    TAG, "Failed to read the downloaded file. [%s], Error: %s",
                    mDownloadedFile.getAbsolutePath(), e.toString());
            throw new DataLoaderExecutionException(
                    "Failed to read the downloaded file. Check getCause() for details.", e);
        } finally {
            // Runs on success and on both failure paths; a close error is only logged, so it never
            // replaces the result or an exception already being thrown.
            closeQuietly(fileInputStream);
        }

        return result;
    }

    @Override
    @Nullable
    public File getDownloadedFile() {
        return mDownloadedFile;
    }

    @Override
    @NonNull
    public JSONObject getMetadata() {
        return mMetadata;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            JSONObject object = new JSONObject();
            // A missing file is written as the string "null", so the key is always present in the
            // output.
            object.put("downloaded_file_path", mDownloadedFile != null ? mDownloadedFile.getAbsolutePath() : "null");
            object.put("metadata", mMetadata);

            return object.toString(4);
        } catch (JSONException e) {
            DataLoaderLogger.getInstance().d(TAG, "Failed to make JSON string. Error: %s", e.toString());
            return super.toString();
        }
    }

    //------------------------------------------------------------------------------------------------//
    //  PRIVATE METHODS
    //------------------------------------------------------------------------------------------------//

    private void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DataLoaderLogger.getInstance().d(TAG, "Failed to close input stream. Details: %s", e.toString());
            }
        }
    }

}
