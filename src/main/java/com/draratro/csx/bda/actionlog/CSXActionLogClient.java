package com.draratro.csx.bda.actionlog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;

import java.util.HashMap;

/**
 * The CSXActionLogClient is a main client interface to the CSX ActionLog for App developers.<br>
 * <br>
 * The CSXActionLogClient manages the {@link CSXActionLogger} instance for App IDs.<br>
 *
 * <STRONG>Purge</STRONG>
 * <UL>
 * The CSX ActionLog client purge feature purges locally cached files for the CSX ActionLog client.<br>
 * The locally cached files will be removed when the {@link CSXActionLogClient#purge()} is called.
 * </UL>
 */
public final class CSXActionLogClient {
    private final static String TAG = "CSXActionLogClient";

    /** The single instance. */
    private final static CSXActionLogClient mClient = new CSXActionLogClient();

    /** The internal utility context. */
    private ActionLogUtilContext mActionLogUtilContext;

    /** The map of the Action Loggers. **/
    private final HashMap<String, JsonFormatActionLogger> mActionLoggers = new HashMap<>();

    /**
     * private constructor.
     */
    private CSXActionLogClient() {
    }

    /**
     * Gets the singleton instance of the CSXActionLogClient.
     *
     * @return the instance.
     */
    @RequiresPermission("android.permission.INTERNET")
    public static CSXActionLogClient getInstance() {
        // The instance exists from class load but stays unusable until init(Context).
        return mClient;
    }

    /**
     * Internal utility method for opt-out flag setting for all logger instances.
     *
     * @param isOptOut true if opted out
     */
    private void setOptOut(boolean isOptOut) {
        // Loggers that are not initialized keep their own opt-out state.
        for (JsonFormatActionLogger logger : mActionLoggers.values()) {
            if (logger.isInitialized()) {
                logger.setOptOut(isOptOut);
            }
        }
    }

    /**
     * Internal utility method for terminating all logger instances.
     */
    private void terminateAllLogger() {
        // Terminated loggers stay in the map. A later newActionLogger with the same app id
        // re-initialises that same instance.
        for (JsonFormatActionLogger logger : mActionLoggers.values()) {
            logger.terminate();
        }
    }

    /**
     * Internal utility method for terminating the internal utility context.
     */
    private void terminateClient() {
        // Afterwards isInitialized() is false and isOptOut() reports true until init runs again.
        this.mActionLogUtilContext.terminate();
        this.mActionLogUtilContext = null;
    }

    /**
     * <P>Sets the country code which will be used for updating CSX ActionLog endpoints.
     *
     * <pre class="prettyprint">
     * CSXActionLogClient client = CSXActionLogClient.getInstance();
     *
     * // update logEndPoint to Japan
     * client.changeEndpointByCountryCode("JP");
     * </pre>
     *
     * <b>W A R N I N G</b><br>
     * Make sure to call this method after calling {@link #init(Context)}
     *
     * @param countryCode the country code like "JP"
     * @throws IllegalStateException if this method is called before init process.
     */
    public void changeEndpointByCountryCode(String countryCode) {
        synchronized (this) {
            CheckUtils.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");
            this.mActionLogUtilContext.setCountryCodeForEndpoint(countryCode);
        }
    }

    /**
     * enable/disable auto-update of CSX ActionLog endpoints.
     *
     * <pre class="prettyprint">
     * CSXActionLogClient client = CSXActionLogClient.getInstance();
     *
     * // enable auto-update of logEndPoint
     * client.enableAutoEndpointChange(true);
     *
     * // disable auto-update of logEndPoint
     * client.enableAutoEndpointChange(false);
     * </pre>
     *
     * <b>W A R N I N G</b><br>
     * Make sure to call this method after calling {@link #init(Context)}.
     *
     * @param isEnableAutoUpdate true if auto-update is enabled.
     * @throws IllegalStateException if this method is called before init process.
     */
    public void enableAutoEndpointChange(boolean isEnableAutoUpdate) {
        synchronized (this) {
            CheckUtils.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");
            this.mActionLogUtilContext.enableAutoEndpointChange(isEnableAutoUpdate);
        }
    }

    /**
     * Gets the initialized CSXActionLogger instance for the app id.
     *
     * @param appId the id of the app associated with the instance.
     * @return the instance, or null if no initialized instance exists for the app id.
     * @throws IllegalStateException if this method is called before init process.
     */
    public CSXActionLogger getActionLogger(String appId) {
        synchronized (this) {
            CheckUtils.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");

            // An app id whose logger exists but is not initialized also yields null.
            if (this.mActionLoggers.containsKey(appId) && this.mActionLoggers.get(appId).isInitialized()) {
                return this.mActionLoggers.get(appId);
            }
        }
        return null;
    }

    /**
     * Gets a client ID in CSX ActionLog.
     * <pre class="prettyprint">
     * CSXActionLogClient client = CSXActionLogClient.getInstance();
     * String clientId = client.getClientId();
     * </pre>
     *
     * @return the first client ID found among the loggers, or null.
     */
    public synchronized String getClientId() {
        // Does not require init. Returns null when no logger has an ID. HashMap order is
        // unspecified, so with several IDs the one returned is arbitrary.
        String id = null;
        for (JsonFormatActionLogger logger : mActionLoggers.values()) {
            id = logger.getClientId();
            if (id != null) {
                break;
            }
        }
        return id;
    }

    /**
     * Initialize an instance of the client with Android ApplicationContext.<br>
     * <br>
     * The client will be initialized with the Application Context (getContext().applicationContext()).<br>
     *
     * @param context the application context.
     */
    public void init(@NonNull Context context) {
        synchronized (this) {
            // Repeat calls while started are ignored, including their context argument. The null
            // check is skipped in that case.
            if (!this.isInitialized()) {
                CheckUtils.checkNotNullArgument(context, "ApplicationContext");

                ActionLogUtilContext util;
            	// The application context is kept rather than the one passed in.
            	util = ActionLogUtilContext.getInstance(context.getApplicationContext());
                util.start();
                this.mActionLogUtilContext = util;

                ActionLogUtilLogger.getLogger().i(TAG, "CSXActionLogClient initialized");
            }
        }
    }

    /**
     * Returns initialized status of the instance.
     *
     * @return true is initialized, false not.
     */
    public boolean isInitialized() {
        synchronized (this) {
            // A util context that exists but is not started counts as not initialized.
            return this.mActionLogUtilContext != null && this.mActionLogUtilContext.isStarted();
        }
    }

    /**
     * Returns opt-out status.
     * <pre class="prettyprint">
     * CSXActionLogClient client = CSXActionLogClient.getInstance();
     * boolean isClientOptOuted = client.isOptOut();
     * </pre>
     *
     * @return the opt-out status.
     */
    public boolean isOptOut() {
        synchronized (this) {
            // No util context is treated as opted out.
            return this.mActionLogUtilContext == null || this.mActionLogUtilContext.isOptOut();
        }
    }

    /**
     * Gets a CSXActionLogger instance for the CSXActionLoggerConfig configuration.
     * <P>
     * Multiple instances with the same app id are not created; an existing instance is re-initialized.
     *
     * @param config the configuration.
     * @return the instance of the configuration.
     * @throws IllegalStateException if this method is called before init process.
     */
    public CSXActionLogger newActionLogger(@NonNull CSXActionLoggerConfig config) {
        synchronized (this) {
            CheckUtils.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");
            CheckUtils.checkNotNullArgument(config, "config");

            String appId = config.getAppId();
            // One logger per app id. An existing entry is re-initialised with the new config
            // instead of being replaced.
            if (!this.mActionLoggers.containsKey(appId)) {
                JsonFormatActionLogger logger = new JsonFormatActionLogger(appId, this.mActionLogUtilContext);
                logger.init(config);
                this.mActionLoggers.put(appId, logger);
            } else {
                this.mActionLoggers.get(appId).init(config);
            }

            return this.mActionLoggers.get(appId);
        }
    }

    /**
     * Opts in to sending action logs, for the client and all initialized loggers.<br>
     * <pre class="prettyprint">
     * CSXActionLogClient client = CSXActionLogClient.getInstance();
     *
     * client.optIn();
     * </pre>
     *
     * @throws IllegalStateException if this method is called before init process.
     */
    public void optIn() {
        synchronized (this) {
            CheckUtils.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");

            // Loggers are updated first, then the shared util context.
            this.setOptOut(false);
            this.mActionLogUtilContext.setOptOut(false);
        }
    }

    /**
     * Opts out from sending action logs, for the client and all initialized loggers.<br>
     *
     * <pre class="prettyprint">
     * CSXActionLogClient client = CSXActionLogClient.getInstance();
     *
     * client.optOut();
     * </pre>
     *
     * @throws IllegalStateException if this method is called before init process.
     */
    public void optOut() {
        synchronized (this) {
            CheckUtils.checkState(this.isInitialized(), "CSXActionLogClient instance not initialized");

            this.setOptOut(true);
            this.mActionLogUtilContext.setOptOut(true);
        }
    }

    /**
     * Purges locally cached files by the CSXActionLogClient and terminates it.<br>
     *
     * @return true if all data is deleted.
     */
    public boolean purge() {
        synchronized (this) {
            boolean result1 = true;
            // result1 starts true, so having no loggers does not fail the purge. result2 and
            // result3 start false, so purging an uninitialized client returns false.
            boolean result2 = false;
            boolean result3 = false;

            if (this.isInitialized()) {
                // Purge all instances.
                for (JsonFormatActionLogger logger : this.mActionLoggers.values()) {
                    // Loggers are cleared, not terminated, and they stay in the map.
                    if (!logger.clear()) {
                        result1 = false;
                    }
                }

                // Delete all.
                result2 = this.mActionLogUtilContext.deletePrefXml();
                result3 = this.mActionLogUtilContext.deleteInternalStorage("com.draratro.csx.bda.actionlog.config");

                // Once purged, the client must be initialized again before other calls.
                this.terminateClient();
            } else {
                ActionLogUtilLogger.getLogger().i(TAG, "CSXActionLogClient instance already terminated");
            }

            return result1 && result2 && result3;
        }
    }

    /**
     * Terminates all loggers and the client.
     */
    public void terminate() {
        synchronized (this) {
            if (this.isInitialized()) {
                this.terminateAllLogger();
                this.terminateClient();

                ActionLogUtilLogger.getLogger().i(TAG, "CSXActionLogClient terminated");
            } else {
                ActionLogUtilLogger.getLogger().i(TAG, "CSXActionLogClient instance already terminated");
            }
        }
    }

    /**
     * Terminates the ActionLogger for appId.
     *
     * @param appId the appId of the logger to be terminated.
     */
    public void terminateActionLogger(String appId) {
        synchronized (this) {
            if (this.isInitialized()) {
                if (this.mActionLoggers.containsKey(appId)) {
                    // The entry stays in the map, so newActionLogger can re-initialise it.
                    this.mActionLoggers.get(appId).terminate();
                } else {
                    ActionLogUtilLogger.getLogger().i(TAG, String.format("CSXActionLogger(appId=%s) instance not initialized", appId));
                }
            } else {
                ActionLogUtilLogger.getLogger().i(TAG, "CSXActionLogClient instance already terminated");
            }
        }
    }
}
