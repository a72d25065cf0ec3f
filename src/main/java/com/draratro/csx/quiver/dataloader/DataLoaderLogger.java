/*
 * Keeps one DataLoader logger built at class load; the private constructor stops other instances,
 * so getInstance always returns that one.
 */
package com.draratro.csx.quiver.dataloader;

import com.draratro.csx.quiver.core.common.logging.BaseLogger;

/**
 * Logger of DataLoader.
 */
public class DataLoaderLogger extends BaseLogger
{
    private static final DataLoaderLogger INSTANCE = new DataLoaderLogger();

    private DataLoaderLogger()
    {
        super();
    }

    public static DataLoaderLogger getInstance()
    {
        return INSTANCE;
    }
}
