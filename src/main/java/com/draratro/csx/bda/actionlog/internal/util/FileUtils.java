/*
 * Recursively deletes files and directories, optionally keeping paths that a filter rejects.
 * deleteDirectories turns excluded paths into such a filter and hands the root to delete, which
 * walks the tree children first.
 */
package com.draratro.csx.bda.actionlog.internal.util;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    public static boolean delete(@Nullable File file, @Nullable FileFilter filter) {
        // Starts true, so a null or nonexistent file counts as a successful delete.
        boolean deleted = true;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles(filter);
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        // One failing child does not stop the loop; the rest are still tried and
                        // false is reported at the end.
                        if (!delete(subFile, filter)) {
                            deleted = false;
                        }
                    }
                    // With a filter, a directory is only emptied and never removed itself, so the
                    // result reflects its children alone.
                    if (filter != null) {
                        return deleted;
                    }
                }
            }
            // Reached with no filter, or when listing failed; in both cases the file or directory
            // itself is deleted here.
            deleted = file.delete();
        }
        return deleted;
    }

    public static boolean deleteDirectories(String rootPath, @Nullable final String... excludedPaths) {
        File rootFile = new File(rootPath);
        // A missing root, or one that is a plain file, is treated as already done.
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            return true;
        }

        FileFilter fileFilter = null;
        if (excludedPaths != null && excludedPaths.length > 0) {
            fileFilter = new FileFilter() {
                private final List<String> pathList = Arrays.asList(excludedPaths);

                @Override
                public boolean accept(File file) {
                    // Matches the exact File.getPath() string, so an excluded entry must be
                    // spelled as the listing builds it from rootPath, e.g. root/keep rather than
                    // root/keep/.
                    return file != null && !pathList.contains(file.getPath());
                }
            };
        }
        return delete(rootFile, fileFilter);
    }
}
