/*
 * Pairs a group name with a temporary download directory for one resource, so the directory can be
 * handled as a Groupable item. The directory is resolved through LoaderFilepathUtil.Temporary
 * once, in the constructor, from the base directory, group and resource URL, and getFile returns
 * that same File each time.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderResourceUrl;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.util.LoaderFilepathUtil;

import java.io.File;

public class GroupedTemporaryDownloadDirectory implements Groupable {

    private final String mGroupName;
    private final File mTempDownloadDir;

    public GroupedTemporaryDownloadDirectory(@NonNull String group, @NonNull File baseDir, @NonNull LoaderResourceUrl resourceUrl) {
        mGroupName = group;
        mTempDownloadDir = LoaderFilepathUtil.Temporary.getGroupedResourceDir(baseDir, group, resourceUrl);
    }

    @NonNull
    public File getFile() {
        return mTempDownloadDir;
    }

    @NonNull
    @Override
    public String getGroup() {
        return mGroupName;
    }
}
