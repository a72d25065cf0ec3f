/*
 * Passes action-log work to the analytics object from ActionLogUtilContext, one log group at a
 * time. Every public method synchronizes on this instance and does nothing but log a warning while
 * the context is not started. setConfig turns an ActionLogDispatcherConfig into a per-group
 * AnalyticsConfig, choosing credentials and dispatcher version from the authenticator type, and
 * stores a copy. deleteActionLog, dispatch and setOptOut walk the groups of that stored copy, so
 * until setConfig has run with at least one group they touch no group. send takes its group id
 * from the caller instead. Two shared AnalyticsCallback instances report the completion of send
 * and dispatch to the log.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;
import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;
import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsDispatcherVersion;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;
import com.draratro.csx.quiver.core.http.CrlCheckPolicy;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * ActionLogの送信を担うクラスです。
 */
public class ActionLogDispatcher {

    /**
     * Also used by the nested AnalyticsCallback, so its log lines carry the outer class name.
     */
    private static final String TAG = ActionLogDispatcher.class.getSimpleName();

    /**
     * Supplies both the started check and the analytics object for every operation.
     */
    private final ActionLogUtilContext mActionLogUtilContext;

    /**
     * One instance each for all dispatch and send calls; they hold no state beyond their label, so
     * sharing them is harmless.
     */
    private final AnalyticsCallback mDispatchCallback;
    private final AnalyticsCallback mSendCallback;

    /**
     * Last configuration applied by setConfig; it stays null until then and is only read through
     * currentConfig under the lock.
     */
    private ActionLogDispatcherConfig mDispatcherConfig;

    /**
     * コンストラクタ。
     *
     * @param actionLogUtilContext コンテキスト
     */
    public ActionLogDispatcher(@NonNull ActionLogUtilContext actionLogUtilContext) {
        mActionLogUtilContext = actionLogUtilContext;
        mSendCallback = new AnalyticsCallback("send");
        mDispatchCallback = new AnalyticsCallback("dispatch");
    }

    /**
     * Hands out a copy so callers cannot swap the stored fields or list, though the DispatchGroup
     * objects inside are shared. A null store yields an empty config whose loops run zero times.
     * The monitor is reentrant, so the other synchronized methods can call this safely.
     */
    public ActionLogDispatcherConfig currentConfig() {
        synchronized (this) {
            if (mDispatcherConfig == null) {
                return new ActionLogDispatcherConfig();
            } else {
                return new ActionLogDispatcherConfig(mDispatcherConfig);
            }
        }
    }

    /**
     * Returns false when not started, or when any group's purge returns false or throws
     * AnalyticsIllegalArgumentException; in those two cases the loop moves on to the next group.
     * Example: with groups A, B and C, if B's purge returns false then all three are attempted and
     * the result is false.
     */
    public boolean deleteActionLog() {
        synchronized (this) {
            boolean isAllSuccess = true;

            if (mActionLogUtilContext.isStarted()) {
                ActionLogUtilLogger.getLogger().v(TAG, "Deleting ActionLog");

                for (ActionLogDispatcherConfig.DispatchGroup dispatchGroup : currentConfig().getDispatchSettings()) {
                    try {
                        if (!mActionLogUtilContext.getAnalytics().purge(dispatchGroup.getLogGroupId())) {
                            isAllSuccess = false;
                            ActionLogUtilLogger.getLogger()
                                    .w(TAG, "Failed to delete ActionLog from store (logGroupId: " + dispatchGroup.getLogGroupId() + ")");
                        }
                    } catch (AnalyticsIllegalArgumentException e) {
                        isAllSuccess = false;
                        ActionLogUtilLogger.getLogger().w(TAG, "Invalid logGroupId", e);
                    } catch (AnalyticsIllegalStateException e) {
                        ActionLogUtilLogger.getLogger().w(TAG, "ActionLogUtil service not started", e);
                        return false;
                    }
                }

            } else {
                ActionLogUtilLogger.getLogger().w(TAG, "ActionLogUtil service not started");
                isAllSuccess = false;
            }

            return isAllSuccess;
        }
    }

    /**
     * Requests a send of the stored logs for each configured group, reporting through
     * mDispatchCallback. One try block wraps the whole loop, so if group B of A, B and C throws, A
     * was already requested and C is skipped.
     */
    public void dispatch() {
        synchronized (this) {
            if (mActionLogUtilContext.isStarted()) {
                ActionLogUtilLogger.getLogger().v(TAG, "Dispatching ActionLog");
                try {
                    for (ActionLogDispatcherConfig.DispatchGroup dispatchGroup : currentConfig().getDispatchSettings()) {
                        mActionLogUtilContext.getAnalytics().dispatcher(dispatchGroup.getLogGroupId()).send(mDispatchCallback);
                    }
                } catch (AnalyticsIllegalArgumentException e) {
                    ActionLogUtilLogger.getLogger().w(TAG, "Invalid logGroupId", e);
                } catch (AnalyticsIllegalStateException e) {
                    ActionLogUtilLogger.getLogger().w(TAG, "ActionLogUtil service not started");
                }
            } else {
                ActionLogUtilLogger.getLogger().w(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Does not check that logGroupId is one of the configured groups. Exceptions are logged and
     * swallowed, so the caller only learns the outcome through mSendCallback's log output.
     */
    public void send(@NonNull String message, @NonNull String logGroupId) {
        synchronized (this) {
            if (mActionLogUtilContext.isStarted()) {
                ActionLogUtilLogger.getLogger().v(TAG, "Sending ActionLog");
                try {
                    mActionLogUtilContext.getAnalytics()
                            .tracker(logGroupId)
                            .log(message, mSendCallback);
                } catch (AnalyticsIllegalArgumentException e) {
                    ActionLogUtilLogger.getLogger().w(TAG, "Invalid logGroupId", e);
                } catch (AnalyticsIllegalStateException e) {
                    ActionLogUtilLogger.getLogger().w(TAG, "Does not log because unknown logGroupId. [" + logGroupId + "]");
                }
            } else {
                ActionLogUtilLogger.getLogger().w(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Applies one AnalyticsConfig per group from dispatcherConfig. Precondition: an authenticator
     * must be set, because getType is called on it for every group.
     */
    public void setConfig(@NonNull ActionLogDispatcherConfig dispatcherConfig) {
        synchronized (this) {
            if (mActionLogUtilContext.isStarted()) {
                // Re-applies the analytics object's current global config, then calls the
                // no-argument optOut, before any per-group config is set.
                AnalyticsConfig originalConfig = mActionLogUtilContext.getAnalytics().currentConfig();
                mActionLogUtilContext.getAnalytics().setConfig(originalConfig);
                mActionLogUtilContext.getAnalytics().optOut();
                for (ActionLogDispatcherConfig.DispatchGroup dispatchGroup : dispatcherConfig.getDispatchSettings()) {
                    // Starts from the config the analytics object already holds for this group, so
                    // settings not written below keep their earlier values.
                    AnalyticsConfig config = mActionLogUtilContext.getAnalytics().currentConfig(dispatchGroup.getLogGroupId());
                    BdaAuthenticator bdaAuthenticator = dispatcherConfig.getAuthenticator();
                    String authenticatorType = bdaAuthenticator.getType();
                    // A null or empty type becomes "Unknown", because a switch on a null String
                    // would throw NullPointerException.
                    if (StringUtils.isEmpty(authenticatorType)) {
                        authenticatorType = "Unknown";
                    }

                    switch (authenticatorType) {
                        case "Authorization":
                            // Assumes that an "Authorization" type object is an
                            // AbstractHttpAuthenticator; the cast throws ClassCastException
                            // otherwise.
                            config.setDispatchAuthenticator(new DispatcherAuthenticator((AbstractHttpAuthenticator) bdaAuthenticator));
                            config.setDispatcherVersion(AnalyticsDispatcherVersion.V2);
                            break;
                        case "X-CSX-APIKEY":
                            // The API-key path sets the key directly instead of an authenticator,
                            // and selects dispatcher version V1.
                            CSXApiKeyAuthenticator csxApiKeyAuthenticator = (CSXApiKeyAuthenticator) bdaAuthenticator;
                            config.setApiKey(csxApiKeyAuthenticator.getAk());
                            config.setDispatcherVersion(AnalyticsDispatcherVersion.V1);
                            break;
                        default:
                            // An unsupported type is only logged; the app and limit settings below
                            // are still applied, without changing the credentials.
                            String logMessage = authenticatorType + " is an unsupported authentication type";
                            ActionLogUtilLogger.getLogger().e(TAG, logMessage);
                            break;
                    }

                    // The limits come from the group; CRL checking is fixed to NO_CHECK for every
                    // group.
                    config.setAppId(dispatcherConfig.getAppId())
                            .setAppName(dispatcherConfig.getAppName())
                            .setDispatchCrlCheckPolicy(CrlCheckPolicy.NO_CHECK)
                            .setLocalDispatchTriggerCount(dispatchGroup.getTriggerCount())
                            .setLocalQueueSizeMax(dispatchGroup.getLocalQueueSizeMax())
                            .setDispatchDelayMaxSec(dispatchGroup.getDelayMaxSec())
                            .setDispatchPayloadCountMax(dispatchGroup.getPayloadCountMax())
                            .setDispatchPayloadSizeMax(dispatchGroup.getPayloadSizeMax())
                            .setDispatchTimeoutSec(dispatchGroup.getTimeoutSec());
                    try {
                        // An empty or null endpoint leaves whatever endpoint the fetched config
                        // already has.
                        if (!StringUtils.isEmpty(dispatchGroup.getEndpoint())) {
                            config.setDispatchEndpoint(new URL(dispatchGroup.getEndpoint()));
                        }

                        // Inside the try, so a malformed endpoint URL skips applying this group's
                        // whole config, while the other groups still go through.
                        mActionLogUtilContext.getAnalytics().setConfig(config);
                    } catch (MalformedURLException e) {
                        ActionLogUtilLogger.getLogger().e(TAG, "Failed to set endpoint", e);
                    } finally {
                        // Runs on every loop pass, even after a failure. If the list has no groups
                        // it never runs, and the previously stored config stays in place.
                        mDispatcherConfig = new ActionLogDispatcherConfig(dispatcherConfig);
                    }
                }
            } else {
                ActionLogUtilLogger.getLogger().w(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Only affects the groups of the last stored config; before setConfig that list is empty.
     */
    public void setOptOut(boolean isOptOut) {
        synchronized (this) {
            if (mActionLogUtilContext.isStarted()) {
                if (isOptOut) {
                    for (ActionLogDispatcherConfig.DispatchGroup dispatchGroup : currentConfig().getDispatchSettings()) {
                        mActionLogUtilContext.getAnalytics().optOut(dispatchGroup.getLogGroupId());
                    }
                } else {
                    for (ActionLogDispatcherConfig.DispatchGroup dispatchGroup : currentConfig().getDispatchSettings()) {
                        mActionLogUtilContext.getAnalytics().optIn(dispatchGroup.getLogGroupId());
                    }
                }
            } else {
                ActionLogUtilLogger.getLogger().w(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Completion handler that only logs: the completion line every time, and a warning when an
     * exception is passed in.
     */
    public static class AnalyticsCallback implements AnalyticsTaskCallback {

        private final String methodName;

        public AnalyticsCallback(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public void onComplete(@Nullable AnalyticsException e) {
            ActionLogUtilLogger.getLogger().v(TAG, "ActionLog " + methodName + " completed");
            if (e != null) {
                // Logs the exception's cause rather than the exception itself.
                ActionLogUtilLogger.getLogger().w(TAG, "ActionLog " + methodName + " failed", e.getCause());
            }
        }
    }


}
