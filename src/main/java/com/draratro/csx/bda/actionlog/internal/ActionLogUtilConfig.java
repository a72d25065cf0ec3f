/*
 * Holds action-logging settings as a mutable bean with chainable setters. It stores an active
 * flag, two string maps for endpoints, a map from action type to log group id, a list of log
 * groups and an optional dispatch setting for format error reports. Each LogGroup pairs an id with
 * its own DispatchSetting, whose fields start from the DEFAULT_ constants. Getters return the held
 * maps and lists themselves, so changes made through them alter this config. Setters replace the
 * reference outright.
 */
package com.draratro.csx.bda.actionlog.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionLogUtilConfig {

    /**
     * Evaluates to 10,485,760, ten times DEFAULT_PAYLOAD_LENGTH.
     */
    public static final int DEFAULT_LOCAL_QUEUE_SIZE_MAX = 1 * 1024 * 1024 * 10;
    /**
     * Integer.MAX_VALUE, 2,147,483,647, used as the default trigger count.
     */
    public static final int DEFAULT_TRIGGER_COUNT = Integer.MAX_VALUE;
    public static final int DEFAULT_DELAY_MAX = 0;
    public static final int DEFAULT_PAYLOAD_COUNT = 100;
    /**
     * Evaluates to 1,048,576.
     */
    public static final int DEFAULT_PAYLOAD_LENGTH = 1 * 1024 * 1024 * 1;
    /**
     * Becomes the default of mTimeoutSec.
     */
    public static final int DEFAULT_TIME_OUT = 60;
    public static final int DEFAULT_LOG_GROUP_SIZE = 5;

    /**
     * A new config starts active until setActive(false) is called.
     */
    private boolean mActive = true;
    private Map<String, String> mEndpoints = new HashMap<>();
    private Map<String, String> mCountryToEndpoint = new HashMap<>();
    private LogGroupInfo mLogGroupInfo = new LogGroupInfo();
    private Map<String, String> mActionTypeToLogGroup = new HashMap<>();
    /**
     * Has no initializer, so getFormatErrorReportSetting returns null until a setting is supplied.
     * Each LogGroup, by contrast, starts with a default DispatchSetting.
     */
    private DispatchSetting mFormatErrorReportSetting;

    public static class LogGroupInfo {
        /**
         * Starts as an empty list. setLogGroupList swaps in the caller's list, null included.
         */
        private List<LogGroup> mLogGroupList = new ArrayList<>();

        public List<LogGroup> getLogGroupList() {
            return mLogGroupList;
        }

        public LogGroupInfo setLogGroupList(List<LogGroup> logGroupList) {
            mLogGroupList = logGroupList;
            return this;
        }
    }

    public static class LogGroup {
        private String mLogGroupId;
        /**
         * Each group gets its own DispatchSetting instance, so editing one group's defaults does
         * not affect another.
         */
        private DispatchSetting mDispatchSetting = new DispatchSetting();

        public DispatchSetting getDispatchSetting() {
            return mDispatchSetting;
        }

        public String getLogGroupId() {
            return mLogGroupId;
        }

        public LogGroup setDispatchSetting(DispatchSetting dispatchSetting) {
            mDispatchSetting = dispatchSetting;
            return this;
        }

        public LogGroup setLogGroupId(String logGroupId) {
            mLogGroupId = logGroupId;
            return this;
        }
    }

    public static class DispatchSetting {
        /**
         * Held as long although the default constant is an int; the int is widened on assignment.
         */
        private long mLocalQueueSizeMax = DEFAULT_LOCAL_QUEUE_SIZE_MAX;
        private int mTriggerCount = DEFAULT_TRIGGER_COUNT;
        private int mDelayMaxSec = DEFAULT_DELAY_MAX;
        private int mPayloadCountMax = DEFAULT_PAYLOAD_COUNT;
        private long mPayloadLengthMax = DEFAULT_PAYLOAD_LENGTH;
        private int mTimeoutSec = DEFAULT_TIME_OUT;
        /**
         * Has no default, so getPath returns null until setPath is called.
         */
        private String mPath;

        public int getDelayMaxSec() {
            return mDelayMaxSec;
        }

        public long getLocalQueueSizeMax() {
            return mLocalQueueSizeMax;
        }

        public String getPath() {
            return mPath;
        }

        public int getPayloadCountMax() {
            return mPayloadCountMax;
        }

        public long getPayloadLengthMax() {
            return mPayloadLengthMax;
        }

        public int getTimeoutSec() {
            return mTimeoutSec;
        }

        public int getTriggerCount() {
            return mTriggerCount;
        }

        public DispatchSetting setDelayMaxSec(int delayMaxSec) {
            mDelayMaxSec = delayMaxSec;
            return this;
        }

        /**
         * Stores the argument unchanged in the same field that defaults to 10,485,760. No unit
         * conversion happens here.
         */
        public DispatchSetting setLocalQueueSizeMax(long localQueueSizeKb) {
            mLocalQueueSizeMax = localQueueSizeKb;
            return this;
        }

        public DispatchSetting setPath(String path) {
            mPath = path;
            return this;
        }

        public DispatchSetting setPayloadCountMax(int payloadCountMax) {
            mPayloadCountMax = payloadCountMax;
            return this;
        }

        /**
         * Stores the argument unchanged in the field that defaults to 1,048,576.
         */
        public DispatchSetting setPayloadLengthMax(long payloadLengthKb) {
            mPayloadLengthMax = payloadLengthKb;
            return this;
        }

        public DispatchSetting setTimeoutSec(int timeoutSec) {
            mTimeoutSec = timeoutSec;
            return this;
        }

        public DispatchSetting setTriggerCount(int triggerCount) {
            mTriggerCount = triggerCount;
            return this;
        }
    }

    /**
     * Returns the live map, so callers' puts are seen by later readers of this config.
     */
    public Map<String, String> getActionTypeToLogGroup() {
        return mActionTypeToLogGroup;
    }

    public Map<String, String> getCountryToEndpoint() {
        return mCountryToEndpoint;
    }

    public Map<String, String> getEndpoints() {
        return mEndpoints;
    }

    public DispatchSetting getFormatErrorReportSetting() {
        return mFormatErrorReportSetting;
    }

    public LogGroupInfo getLogGroupInfo() {
        return mLogGroupInfo;
    }

    public boolean isActive() {
        return mActive;
    }

    public ActionLogUtilConfig setActionTypeToLogGroup(Map<String, String> actionTypeToLogGroup) {
        mActionTypeToLogGroup = actionTypeToLogGroup;
        return this;
    }


    public ActionLogUtilConfig setActive(boolean active) {
        mActive = active;
        return this;
    }

    public ActionLogUtilConfig setCountryToEndpoint(Map<String, String> countryToEndpoint) {
        mCountryToEndpoint = countryToEndpoint;
        return this;
    }

    public ActionLogUtilConfig setEndpoints(Map<String, String> endpoints) {
        mEndpoints = endpoints;
        return this;
    }

    public ActionLogUtilConfig setFormatErrorReportSetting(DispatchSetting formatErrorReportSetting) {
        mFormatErrorReportSetting = formatErrorReportSetting;
        return this;
    }

    public ActionLogUtilConfig setLogGroupInfo(LogGroupInfo logGroupInfo) {
        mLogGroupInfo = logGroupInfo;
        return this;
    }
}
