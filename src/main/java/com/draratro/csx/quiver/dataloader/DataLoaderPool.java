/*
 * Hands out one DataLoader per group name from a single process-wide pool. The name is checked
 * first, and a loader made for a name is kept in a map and returned on every later call for it.
 * The map is reached only through the synchronized dataLoader method, so concurrent first calls
 * for one name still share one instance.
 */
package com.draratro.csx.quiver.dataloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.GroupedDataLoader;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.GroupedLoaderContext;

import java.util.HashMap;
import java.util.Map;

public class DataLoaderPool
{
    private static final String TAG = DataLoaderPool.class.getSimpleName();

    private static final DataLoaderPool INSTANCE = new DataLoaderPool();

    private Map<String, DataLoader> mDataLoaders = new HashMap<>();

    private DataLoaderPool()
    {
        super();
    }

    @NonNull
    public static DataLoaderPool getInstance()
    {
        return INSTANCE;
    }

    /**
     * Null fails before the regex runs; the pattern needs one or more letters, digits, '-', '_' or
     * '.', so "" and "my group" fail.
     */
    private boolean validateGroupName(@Nullable String groupName)
    {
        if (null != groupName && groupName.matches("^[-0-9a-zA-Z_.]+$")) {
            return true;
        }
        return false;
    }

    /**
     * Method to obtain the DataLoader of a group, created on first use.
     *
     * @param groupName Group name. Use the regular expression {@code "^[-0-9a-zA-Z_.]+$"}.
     * @return Returns DataLoader.
     */
    public synchronized DataLoader dataLoader(@NonNull String groupName)
    {
        if (!validateGroupName(groupName)) {
            DataLoaderLogger.getInstance().e(TAG, "dataLoader(groupName) called with invalid groupName: %s", groupName);
            throw new DataLoaderIllegalArgumentException("groupName must be not-null and must match, " +
                    "^[-0-9a-zA-Z_.]+$");
        }

        DataLoader dataLoader = mDataLoaders.get(groupName);
        // On the first request for this name, the group gets its own context and loader; this
        // class never removes map entries.
        if (null == dataLoader) {
            GroupedLoaderContext dataLoaderContext = new GroupedLoaderContext(groupName);
            dataLoader = new GroupedDataLoader(dataLoaderContext);
            mDataLoaders.put(groupName, dataLoader);
        }

        return dataLoader;
    }
}
