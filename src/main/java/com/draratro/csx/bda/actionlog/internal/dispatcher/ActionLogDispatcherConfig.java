/*
 * Mutable settings holder read by ActionLogDispatcher.setConfig: it holds the app id and name, an
 * authenticator, and a list of DispatchGroup entries, each carrying one log group's id, endpoint
 * and dispatch limits. Setters return this for chaining. The copy constructor builds a new list
 * but shares the group and authenticator objects.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;

import java.util.ArrayList;
import java.util.List;

public class ActionLogDispatcherConfig {

    private static final int DEFAULT_DELAY_MAX = 0;
    /**
     * 10 * 1024 * 1024 = 10,485,760; the int constant is widened into the long field.
     */
    private static final int DEFAULT_LOCAL_QUEUE_SIZE_MAX = 10 * 1024 * 1024;
    private static final int DEFAULT_PAYLOAD_COUNT = 100;
    /**
     * 1024 * 1024 = 1,048,576, widened into mPayloadSizeMax.
     */
    private static final int DEFAULT_PAYLOAD_SIZE = 1024 * 1024;
    /**
     * Passed to setDispatchTimeoutSec.
     */
    private static final int DEFAULT_TIME_OUT = 60;
    /**
     * Integer.MAX_VALUE (2,147,483,647) is handed to setLocalDispatchTriggerCount unless a group
     * overrides it.
     */
    private static final int DEFAULT_TRIGGER_COUNT = Integer.MAX_VALUE;

    private BdaAuthenticator mBdaAuthenticator;

    private String mAppId;
    private String mAppName;
    private String mAppVersion;

    /**
     * Starts empty, so the getter returns a list rather than null unless setDispatchSettings(null)
     * is called.
     */
    private List<DispatchGroup> mDispatchSettings = new ArrayList<>();

    /**
     * Settings for one log group, starting at the class defaults. The endpoint and log group id
     * start as null.
     */
    public static class DispatchGroup {
        private long mLocalQueueSizeMax = DEFAULT_LOCAL_QUEUE_SIZE_MAX;
        private int mTriggerCount = DEFAULT_TRIGGER_COUNT;
        private int mDelayMaxSec = DEFAULT_DELAY_MAX;
        private int mPayloadCountMax = DEFAULT_PAYLOAD_COUNT;
        private long mPayloadSizeMax = DEFAULT_PAYLOAD_SIZE;
        private int mTimeoutSec = DEFAULT_TIME_OUT;
        /**
         * When null or empty, setConfig keeps the endpoint already held for the group.
         */
        private String mEndpoint;
        private String mLogGroupId;

        public int getDelayMaxSec() {
            return mDelayMaxSec;
        }

        public String getEndpoint() {
            return mEndpoint;
        }

        public long getLocalQueueSizeMax() {
            return mLocalQueueSizeMax;
        }

        public String getLogGroupId() {
            return mLogGroupId;
        }

        public int getPayloadCountMax() {
            return mPayloadCountMax;
        }

        public long getPayloadSizeMax() {
            return mPayloadSizeMax;
        }

        public int getTimeoutSec() {
            return mTimeoutSec;
        }

        public int getTriggerCount() {
            return mTriggerCount;
        }

        public DispatchGroup setDelayMaxSec(int delayMaxSec) {
            mDelayMaxSec = delayMaxSec;

            return this;
        }

        public DispatchGroup setEndpoint(String endpoint) {
            mEndpoint = endpoint;

            return this;
        }

        public DispatchGroup setLocalQueueSizeMax(long localQueueSizeMax) {
            mLocalQueueSizeMax = localQueueSizeMax;

            return this;
        }

        public DispatchGroup setLogGroupId(String logGroupId) {
            mLogGroupId = logGroupId;

            return this;
        }

        public DispatchGroup setPayloadCountMax(int payloadCountMax) {
            mPayloadCountMax = payloadCountMax;

            return this;
        }

        public DispatchGroup setPayloadSizeMax(long payloadSizeMax) {
            mPayloadSizeMax = payloadSizeMax;

            return this;
        }

        public DispatchGroup setTimeoutSec(int timeoutSec) {
            mTimeoutSec = timeoutSec;

            return this;
        }

        public DispatchGroup setTriggerCount(int triggerCount) {
            mTriggerCount = triggerCount;

            return this;
        }
    }

    public ActionLogDispatcherConfig() {
    }

    /**
     * Shallow copy: the list is new, but editing a DispatchGroup through either config is visible
     * in both. The argument must not be null.
     */
    public ActionLogDispatcherConfig(ActionLogDispatcherConfig config) {
        mBdaAuthenticator = config.getAuthenticator();
        mAppId = config.getAppId();
        mAppName = config.getAppName();
        mAppVersion = config.getAppVersion();
        mDispatchSettings = new ArrayList<>(config.getDispatchSettings());
    }


    public BdaAuthenticator getAuthenticator() {
        return mBdaAuthenticator;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Returns the live list, so changes to it alter this config.
     */
    public List<DispatchGroup> getDispatchSettings() {
        return mDispatchSettings;
    }

    public ActionLogDispatcherConfig setAppId(String appId) {
        mAppId = appId;

        return this;
    }

    public ActionLogDispatcherConfig setAppName(String appName) {
        mAppName = appName;

        return this;
    }

    public ActionLogDispatcherConfig setAppVersion(String appVersion) {
        mAppVersion = appVersion;

        return this;
    }

    public ActionLogDispatcherConfig setAuthenticator(BdaAuthenticator bdaAuthenticator) {
        mBdaAuthenticator = bdaAuthenticator;

        return this;
    }

    /**
     * Stores the caller's list by reference, not a copy.
     */
    public ActionLogDispatcherConfig setDispatchSettings(List<DispatchGroup> settings) {
        mDispatchSettings = settings;

        return this;
    }
}
