/*
 * Keeps one shared instance per process. It ties together the Analytics singleton, the
 * DataLoaderPool singleton and an ActionLogBdaClientCoreApp initialized from the first Context
 * supplied. It also holds three mutable settings: opt-out, automatic endpoint change and the
 * country code used for endpoints. start brings Analytics up once and resets those settings,
 * terminate stops it, and isStarted reads Analytics' terminated state. Config paths are kept per
 * app id in a private SharedPreferences file.
 */
package com.draratro.csx.bda.actionlog.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.ActionLogBdaClientCoreApp;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.quiver.analytics.Analytics;
import com.draratro.csx.quiver.dataloader.DataLoader;
import com.draratro.csx.quiver.dataloader.DataLoaderPool;

public class ActionLogUtilContext {

    public static final String BASE_CONFIG_PATH = "com.draratro.csx.bda.actionlog.config";
    private static final String PREF_FILE_KEY = "com.draratro.csx.bda.actionlog.pref";
    /**
     * Format for the preference key; appId "app1" yields "app1_cfg".
     */
    private static final String CFG = "%s_cfg";

    private static ActionLogUtilContext sActionLogUtilContext;
    private final Analytics mAnalytics;

    private final DataLoaderPool mLoaderPool;

    private final Context mContext;

    private final ActionLogBdaClientCoreApp mCoreApp;

    private boolean mOptOut;
    private boolean mEnableAutoEndpointChange;
    private String mCountryCodeForEndpoint;

    /**
     * Core app initialization happens here, once, because only getInstance calls this constructor.
     */
    private ActionLogUtilContext(@NonNull Context context) {
        CheckUtils.checkNotNullArgument(context, "ApplicationContext");
        mAnalytics = Analytics.getInstance();
        mLoaderPool = DataLoaderPool.getInstance();
        mCoreApp = ActionLogBdaClientCoreApp.initialize(context);
        mContext = context;
    }

    /**
     * Locks on the class so two threads cannot both create the instance. Once created, later calls
     * return it and ignore their context argument.
     */
    public static ActionLogUtilContext getInstance(Context context) {
        synchronized (ActionLogUtilContext.class) {
            if (sActionLogUtilContext == null) {
                sActionLogUtilContext = new ActionLogUtilContext(context);
            }
            return sActionLogUtilContext;
        }
    }

    public synchronized boolean deleteInternalStorage(String logId) {
        return mCoreApp.deleteInternalStorage(logId);
    }

    public boolean deletePrefXml() {
        return mCoreApp.deletePrefXml();
    }

    public void enableAutoEndpointChange(boolean enable) {
        mEnableAutoEndpointChange = enable;
    }

    public Analytics getAnalytics() {
        return mAnalytics;
    }

    @NonNull
    public String getAppName() {
        return mCoreApp.getAppName();
    }

    public Context getApplicationContext() {
        return mCoreApp.getApplicationContext();
    }

    public String getClientId() {
        return mCoreApp.getClientId();
    }

    public String getCountryCode() {
        return mCountryCodeForEndpoint;
    }

    public Long getFirstInstallTime() {
        return mCoreApp.getFirstInstallTime();
    }

    public Long getLastUpdateTime() {
        return mCoreApp.getLastUpdateTime();
    }

    /**
     * Takes the pooled loader for appId and re-initializes it with the constructor's context
     * whenever it reports terminated. This ensures callers always receive a loader that has been
     * initialized.
     */
    public DataLoader getLoader(String appId) {
        DataLoader loader = mLoaderPool.dataLoader(appId);
        if (loader.isTerminated()) {
            loader.initialize(mContext);
        }
        return loader;
    }

    @NonNull
    public String getVersionName() {
        return mCoreApp.getVersionName();
    }

    public boolean isAutoEndpointChange() {
        return mEnableAutoEndpointChange;
    }

    public boolean isOptOut() {
        return mOptOut;
    }

    /**
     * Derived from Analytics rather than a stored flag, so a terminate done directly on Analytics
     * also counts as stopped.
     */
    public boolean isStarted() {
        return !mAnalytics.isTerminated();
    }

    @NonNull
    public String retrieveConfigPath(@NonNull String appId) {
        // Returns "" when no path has been stored for appId.
        return mCoreApp.getApplicationContext().getSharedPreferences(PREF_FILE_KEY, Context.MODE_PRIVATE).getString(String.format(CFG, appId), "");
    }

    public void setCountryCodeForEndpoint(String countryCodeForEndpoint) {
        mCountryCodeForEndpoint = countryCodeForEndpoint;
    }

    public void setOptOut(boolean optOut) {
        mOptOut = optOut;
    }

    /**
     * Resets the settings only when Analytics was not running. After a fresh start, opt-out is
     * true, auto endpoint change is off and the country code is null. A second start while running
     * leaves them untouched.
     */
    public void start() {
        synchronized (this) {
            if (!isStarted()) {
                mAnalytics.start(mCoreApp.getApplicationContext());
                mOptOut = true;
                mEnableAutoEndpointChange = false;
                mCountryCodeForEndpoint = null;
            }
        }
    }

    public void storeConfigPath(@NonNull String appId, String path) {
        SharedPreferences.Editor editor =
            mCoreApp.getApplicationContext().getSharedPreferences(PREF_FILE_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(String.format(CFG, appId), path);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Synchronized on this, as are start and deleteInternalStorage, so these do not interleave.
     */
    public synchronized void terminate() {
        if (isStarted()) {
            mAnalytics.terminate();
        }
    }
}
