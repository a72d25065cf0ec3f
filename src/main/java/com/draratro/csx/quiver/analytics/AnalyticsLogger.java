/*
 * Gives the analytics code one shared logger: the private constructor leaves the eagerly built
 * INSTANCE, returned by getInstance, as the only one.
 */
package com.draratro.csx.quiver.analytics;

import com.draratro.csx.quiver.core.common.logging.BaseLogger;

/**
 * Logger of Analytics.
 */
public class AnalyticsLogger extends BaseLogger {

    private static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    private AnalyticsLogger() {
        super();
    }

    public static AnalyticsLogger getInstance() {
        return INSTANCE;
    }
}
