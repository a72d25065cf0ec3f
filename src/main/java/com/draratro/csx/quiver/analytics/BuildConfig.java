package com.draratro.csx.quiver.analytics;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.draratro.csx.quiver.analytics";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dispatcherVersionV1";
    public static final int VERSION_CODE = 30101;
    public static final String VERSION_NAME = "3.1.1-vtvs";
    // Fields from build type and product flavor
    public static final String PROJECT_VERSION_MAJOR = "3";
    public static final String PROJECT_VERSION_MINOR = "1";
    public static final String PROJECT_VERSION_PATCH = "1";
    public static final String PROJECT_VERSION_EXT = "vtvs";
    public static final AnalyticsDispatcherVersion DEFAULT_DISPATCHER_VERSION = AnalyticsDispatcherVersion.V1;
}
