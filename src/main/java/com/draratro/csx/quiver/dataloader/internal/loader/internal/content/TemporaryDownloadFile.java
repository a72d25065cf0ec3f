/*
 * Names the temporary file a resource is downloaded into: LoaderFilepathUtil.Temporary turns the
 * resource URL and the .download suffix into a file name, placed under the given cache directory.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.LoaderFilepathUtil;

import java.io.File;

public class TemporaryDownloadFile {

    private static final String FILE_SUFFIX = ".download";
    private final File mTempFile;

    public TemporaryDownloadFile(@NonNull String cacheDirPath, @NonNull String resourceUrl) {
        final String fileName = LoaderFilepathUtil.Temporary.getFileName(resourceUrl, FILE_SUFFIX);
        // Only builds the path, because constructing a File creates nothing on disk.
        mTempFile = new File(cacheDirPath + File.separator + fileName);
    }

    @NonNull
    public File getFile() {
        return mTempFile;
    }
}
