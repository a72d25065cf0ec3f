/*
 * Keeps one group's loader configuration behind synchronized accessors, handing out and storing
 * new GroupedLoaderConfig objects built from the held or given one, so callers never get the held
 * instance itself; until setConfig is first called, currentConfig builds a fresh default for the
 * group.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.GroupedLoaderConfig;

public class GroupedLoaderConfigKeeper implements Groupable {

    private final Context mApplicationContext;
    private final String mGroupName;

    /**
     * Null until setConfig first runs; read and written only inside the synchronized methods.
     */
    private LoaderConfig mLoaderConfig;

    public GroupedLoaderConfigKeeper(@NonNull Context applicationContext, @NonNull String groupName) {
        mApplicationContext = applicationContext;
        mGroupName = groupName;
    }

    @NonNull
    public synchronized LoaderConfig currentConfig() {
        if (mLoaderConfig == null) {
            return new GroupedLoaderConfig(mApplicationContext, mGroupName);
        }

        return new GroupedLoaderConfig((GroupedLoaderConfig) mLoaderConfig);
    }

    @Override
    @NonNull
    public String getGroup() {
        return mGroupName;
    }

    /**
     * The argument must be a GroupedLoaderConfig or the cast throws ClassCastException; the
     * caller's object is not kept.
     */
    public synchronized void setConfig(@NonNull LoaderConfig config) {
        mLoaderConfig = new GroupedLoaderConfig((GroupedLoaderConfig) config);
    }
}
