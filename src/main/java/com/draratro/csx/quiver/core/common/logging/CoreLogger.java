package com.draratro.csx.quiver.core.common.logging;

/**
 * The logger of the quiver core library.
 */
public final class CoreLogger extends BaseLogger {

    private static final CoreLogger sInstance = new CoreLogger();

    private CoreLogger() {
    }

    public static CoreLogger getInstance() {
        return sInstance;
    }
}
