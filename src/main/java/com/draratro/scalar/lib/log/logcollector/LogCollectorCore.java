package com.draratro.scalar.lib.log.logcollector;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.draratro.scalar.lib.log.util.DebugLog;
import com.draratro.scalar.lib.log.util.Validator;

/**
 * This class handles all the operations and is the main controller
 */
public class LogCollectorCore
{
    private static final String LOG_KEY = "log";
    private static final int DEFAULT_SIZE = 100;

    final LogDatabase database;
    private final LogSettings settings;
    private LogUploadHandler networkUploader;
    final UploadManager networkMonitor;
    final EventManager eventManager;
    final DeviceImplements device;
    final ApplicationImplements application;
    private final LogCallback callback;
    private final int appId;
    LogStorage logQueue;
    /**
     * pendingCount and logs are read right after the wait returns. They must be written before the
     * lock is notified.
     */
    int pendingCount;
    List<LogData> logs;
    boolean ready = false;



    LogCollectorCore(int appId, DeviceImplements deviceImplements,
                     ApplicationImplements applicationImpl, LogCallback callback)
            throws LogDatabaseException
    {
        Validator.checkNotNull(deviceImplements, "Device Implements cannot be null");
        Validator.checkNotNull(applicationImpl, "Application Implements cannot be null");
        // The log format is needed later by serialize, so both providers must be non-null at
        // construction.
        Validator.checkNotNull(applicationImpl.getLogFormat(), "ApplicationImplements::getLogFormat() must not return null");
        Validator.checkNotNull(applicationImpl.getSender(), "ApplicationImplements::getSender() must not return null");
        // A boxed int is never null, so only the positive check below limits appId.
        Validator.checkNotNull(Integer.valueOf(appId), "Application id cannot be null");
        Validator.checkPositive(appId, "Application id cannot be negative");
        this.device = deviceImplements;
        this.application = applicationImpl;
        this.appId = appId;
        this.callback = callback;

        // Set first so that logging during the rest of construction follows the device's debug
        // mode.
        DebugLog.setDebugMode(device.getDebugMode());
        LogDatabaseHelper dbHelper = new LogDatabaseHelper(deviceImplements.getContext());
        dbHelper.initialize();

        //Initialize
        this.settings = new LogSettings(new LogStore(this.appId, dbHelper));
        // Settings and log database share one helper and the same appId.
        this.database = new LogDatabase(this.appId, dbHelper, deviceImplements.getStorageLimit());
        // Must exist before initStorage, which posts CONFIG_CHANGE to it.
        eventManager = new EventManager(this);
        networkMonitor = deviceImplements.getNetworkMonitor(new CoreNetworkListener(this));
        Validator.checkNotNull(networkMonitor, "DeviceImplements::getNetworkMonitor(NetworkListener networkListener) must not return null");
        eventManager.setUploader(networkMonitor);

        // Last step, because the storage and upload handler receive this core. The event it posts
        // reads the settings and upload option.
        initStorage();

    }

    LogCollectorCore(int appId, DeviceImplements deviceImplements, ApplicationImplements applicationImpl) throws LogDatabaseException
    {
        this(appId, deviceImplements, applicationImpl, null);
    }

    /**
     * Closes all the threads and storage classes
     */
    public void close()
    {
        DebugLog.log("LOG", "SonyLogCore::close closing");
        // Only the storage is closed. The event manager and network monitor are left as they are.
        logQueue.close();
    }

    private void initStorage()
    {

        logQueue = new LogStorage(this);
        networkUploader = new LogUploadHandler(this);
        // The first CONFIG_CHANGE applies the stored log mode. OFF stops monitoring, and ON posts
        // STOREADD.
        eventManager.postEvent(EventManager$LogEvent.CONFIG_CHANGE);

    }

    /**
     * Return the current device time in milliseconds
     */
    public long getCurrentTime()
    {
        return device.getCurrentTime();
    }

    /**
     * This is callback from the storage, network upload and log debug classes combine and proceed
     * the processing as applicable.
     */
    final void onLogReturned(LogData logData, LogCollector$LogProcess logProcess, LogCollector$LogResult logResult, boolean logFinished)
    {
        // The log's priority is reused as the maxCount for enqueueUpload.
        int token = logData.getPriority();
        long timestamp = logData.getTimestamp();
        JSONObject json = logData.getJson();

        switch (logProcess)
        {
            case UPLOAD:

                // A finished upload re-enqueues up to its timestamp, which must be above 0 or
                // enqueueUpload throws. An unfinished non-OK result posts UPLOADFAIL.
                if (logFinished)
                {
                    enqueueUpload(timestamp, token);
                }

                else if (logResult != LogCollector$LogResult.OK)
                {
                    eventManager.postEvent(EventManager$LogEvent.UPLOADFAIL);
                }

                break;

            case STORE:
                if (logResult == LogCollector$LogResult.OK)
                {
                    eventManager.postEvent(EventManager$LogEvent.STOREADD);
                }
                else
                {
                    DebugLog
                            .log("LOG", "SonyLogCore::returnAdd Log Store failed");
                }
                break;

            case DEBUG:
                break;

            default:
                throw new IllegalStateException("Illegal Log process added");
        }

        // Runs for every process type, DEBUG included, but not when the default case throws.
        if (callback != null)
        {
            callback.onLogProcessed(timestamp, logProcess, logResult, json);
        }
    }

    /**
     * Adds a log to the log queue for this session
     *
     * @param data Log to be added to the current session
     * @return LogResult LOGMODE_OFF if log mode is off, OPERATION_FAILED if the log could not be copied
     *         or QUEUEFULL if queue was full
     */
    public LogCollector$LogResult addLog(JSONObject data)
    {
        boolean isAddSucceeded;
        LogCollector$LogResult ret;
        Validator.checkNotNull(data, "json file is null");

        //If logmode is off no point in adding it
        DebugLog.log("LOG", "SonyLogCore::add json called");
        // The mode is checked before the data is copied, so nothing is built while logging is OFF.
        if (getLogMode() == LogMode.OFF)
        {
            ret = LogCollector$LogResult.LOGMODE_OFF;
        }

        else
        {
            LogData logData = new LogData(LogData$LogType.Action);

            //Build log
            JSONObject json2;
            try
            {
                //Copy the caller's json so later changes to it do not affect the log
                json2 = new JSONObject(data.toString());
                logData.setKeyValue(LOG_KEY, json2);

            }
            catch (JSONException e)
            {
                return LogCollector$LogResult.OPERATION_FAILED;
            }
            // The device time at add time, which later upload time cutoffs compare against.
            logData.setTimestamp(device.getCurrentTime());

            //Add to queue
            isAddSucceeded = logQueue.add(logData);
            if (!isAddSucceeded)
            {
                DebugLog.log("LOG", "SonyLogCore::add json could not add log");
                ret = LogCollector$LogResult.QUEUEFULL;
            }
            else
            {
                ret = LogCollector$LogResult.OK;
            }
        }
        return ret;
    }

    /**
     * Returns the log mode for the specified appId. One of ON or OFF
     *
     * @return One of ON or OFF
     */
    public LogMode getLogMode()
    {
        return settings.getLogMode();
    }

    /**
     * Removes all the logs present in the queue
     *
     * @return OK if the clear was queued, otherwise QUEUEFULL
     */
    public LogCollector$LogResult queueClearStorage()
    {
        LogCollector$LogResult ret;
        boolean isCleared;

        //Operation carried on queue so that called in order
        isCleared = logQueue.clear();

        //Operation failed
        if (!isCleared)
        {
            // The clear request could not be queued.
            ret = LogCollector$LogResult.QUEUEFULL;
        }
        else
        {
            DebugLog.log("LOG", "SonyLogCore::clearStorage Clear added to job queue.");
            ret = LogCollector$LogResult.OK;
        }
        return ret;
    }

    /**
     * Sets the log mode. Has one of ON or OFF. Throws exception on null
     *
     * @param mode The mode to be set.
     * @throws LogDatabaseException The database exception
     */
    public void setLogMode(LogMode mode) throws LogDatabaseException
    {
        Validator.checkNotNull(mode, "Log mode should not be null");
        // An unchanged mode skips both the write and the CONFIG_CHANGE event.
        LogMode currentMode = getLogMode();
        //Take action as log mode is different
        if (currentMode != mode)
        {
            settings.setLogMode(mode);
            eventManager.postEvent(EventManager$LogEvent.CONFIG_CHANGE);
        }
    }

    /**
     * Uploads all the logs, currently in the queue
     *
     * @return LogResult.OK if the operation did not fail, otherwise LogResult.QUEUEFULL or LogResult.LOGMODE_OFF
     */
    public LogCollector$LogResult uploadCurrent()
    {
        // Passes count -1, unlike CONTINUE uploads, which are capped by the max log size.
        return uploadUpToTime(device.getCurrentTime());
    }

    /**
     * Obtains the pending logs from specified timestamp
     *
     * @param fromTimestamp the epoch time filter from which logs have to be picked from
     * @param maxCount      the number of logs to be picked
     * @return the List of logdata objects matching the criteria, or null if the request was not queued
     *         or the wait was interrupted
     */
    final synchronized List<LogData> fetchLogs(long fromTimestamp, int maxCount)
    {
        // 0 is accepted and only negative values throw.
        if (fromTimestamp < 0)
        {
            throw new IllegalArgumentException("timestamp should be positive");
        }
        // A new lock for each call. The synchronized method allows one fetch at a time, so
        // this.logs is not overwritten by a second request.
        Object lockLogs = new Object();
        boolean waitState = false;

        // The storage notifies this lock once the logs have been fetched
        synchronized (lockLogs)
        {
            try
            {

                // The wait happens while lockLogs is held, so the storage cannot notify before
                // this thread waits. If false, null is returned without waiting.
                if (waitState = this.logQueue.requestLogs(fromTimestamp, maxCount, lockLogs))
                {
                    DebugLog.log("LOG", "Thread made to wait" + ": " + Thread.currentThread().getName() + " -- " + lockLogs.toString());

                    lockLogs.wait();
                }
            }
            catch (InterruptedException e)
            {
                DebugLog.logException(e);
                Thread.currentThread().interrupt();
                waitState = false;
            }
        }
        return waitState ? this.logs : null;
    }

    /**
     * Return the current number of logs in the session.
     *
     * @return Count of logs
     */
    public synchronized int countPendingLogs()
    {
        // Reset so that a request that is not queued returns 0.
        pendingCount = 0;
        Object lockCount = new Object();
        synchronized (lockCount)
        {
            try
            {
                if (this.logQueue.requestCount(lockCount))
                {
                    lockCount.wait();
                }
            }
            catch (InterruptedException e)
            {
                DebugLog.logException(e);
            }
        }

        return pendingCount;
    }

    /**
     * Clears the stored logs and, if that was queued, returns the result of the settings reset.
     *
     * @return OK is the operation did not fail otherwise queueFull
     */
    public LogCollector$LogResult clearAndUpload()
    {

        //First clear storage
        LogCollector$LogResult logResult = queueClearStorage();

        // The reset result replaces OK only when the clear was queued. Otherwise QUEUEFULL is
        // returned and the settings are untouched.
        if (logResult == LogCollector$LogResult.OK)
        {
            logResult = settings.reset();
        }
        return logResult;
    }

    /**
     * Returns the current log size for this session
     *
     * @return Current log size
     */
    public int getMaxLogSize()
    {
        // Used as the count cap for CONTINUE uploads.
        return settings.getMaxLogSize();
    }

    /**
     * Return the Upload option for the specified appID
     *
     * @return upload specifications
     */
    public UploadOption getUploadOption()
    {
        return settings.getUploadOption();
    }

    /**
     * Sets the UploadOption. Sets the upload mode and value. Log mode is unaffected.
     *
     * @param uploadOption The upload option to set.
     * @throws LogDatabaseException If database operation failed
     */
    public void setUploadOption(UploadOption uploadOption) throws LogDatabaseException
    {
        UploadOption oldOption;
        Validator.checkNotNull(uploadOption, "Upload option is null");
        Validator.checkNotNull(uploadOption.getMode(), "Upload mode is null");
        // Rejected before comparing with the stored option, so a bad value never reaches settings.
        if (uploadOption.getValue() <= 0)
        {
            throw new IllegalArgumentException("Upload option value should be positive");
        }

        oldOption = getUploadOption();
        // An identical option writes nothing and posts no event.
        if (uploadOption.getMode() == oldOption.getMode() && uploadOption.getValue() == oldOption.getValue())
        {
            //Upload mode already same, nothing to do
        }
        else
        {
            //Old setting is different

            settings.setUploadOption(uploadOption);
            eventManager.postEvent(EventManager$LogEvent.CONFIG_CHANGE);
        }
    }

    /**
     * Adds the event for upload
     *
     * @param maxTimeStamp The epoch values till which events need to be uploaded
     * @param maxCount     The max number of logs to be uploaded / optimized
     * @return LogResult.OK is the transaction was performed
     */
    public LogCollector$LogResult enqueueUpload(long maxTimeStamp, int maxCount)
    {
        // 0 throws here, although uploadUpTo accepts 0.
        if (maxTimeStamp <= 0)
        {
            throw new IllegalArgumentException("Illegal time: " + maxTimeStamp);
        }
        boolean isEnquequed = logQueue.enqueue(maxTimeStamp, maxCount);
        if (!isEnquequed)
        {
            return LogCollector$LogResult.QUEUEFULL;
        }
        else
        {
            return LogCollector$LogResult.OK;
        }
    }

    /**
     * Enqueues for upload all the logs from the database that were added till specified timestamp
     *
     * @param maxTimeStamp The epoch values till which events need to be uploaded
     * @return OK if the operation was successful otherwise LogResult.QUEUEFULL or LogResult.LOGMODE_OFF
     */
    public LogCollector$LogResult uploadUpToTime(long maxTimeStamp)
    {
        return uploadUpTo(maxTimeStamp, -1);
    }

    /**
     * Uploads upto a given time and count for the log.
     *
     * @param timeStamp the epoch timestamp value for uploading till
     * @param count     the value for which the log needs to be optimised
     * @return OK if the operation was not unsuccessful otherwise error value
     */
    public LogCollector$LogResult uploadUpTo(long timeStamp, int count)
    {
        LogCollector$LogResult logResult;
        boolean queued;
        // Validated before the mode check, so a negative time throws even when logging is OFF.
        if (timeStamp < 0)
        {
            throw new IllegalArgumentException("Illegal timestamp: " + timeStamp);
        }
        DebugLog.log("LOG", "SonyLogCore::uploadUpto uploadUpto " + timeStamp);
        if (getLogMode() == LogMode.OFF)
        {
            logResult = LogCollector$LogResult.LOGMODE_OFF;
        }

        else
        {
            queued = networkUploader.upload(timeStamp, count);

            if (!queued)
            {
                logResult = LogCollector$LogResult.QUEUEFULL;
            }
            else
            {
                DebugLog
                        .log("LOG", "SonyLogCore::uploadUpto could not uploadUpto ");
                logResult = LogCollector$LogResult.OK;
            }
        }
        return logResult;
    }

    /**
     * Writes the JSON using the delimiters from the application's log format. Example:
     * {"a":1,"b":[2]} becomes objectStart, keyPrefix a keySuffix separator valuePrefix 1
     * valueSuffix, entrySeparator, then the "b" key followed by arrayStart, valuePrefix 2
     * valueSuffix arrayEnd, and finally objectEnd.
     */
    final String serialize(JSONObject jSONObject)
    {
        return this.appendObject(new StringBuilder(), jSONObject).toString();
    }

    private StringBuilder appendObject(StringBuilder stringBuilder, JSONObject jSONObject)
    {
        JsonFormat jsonformat = this.application.getLogFormat().getObjectFormat();
        stringBuilder.append(jsonformat.getObjectStart());
        // Keys come out in the JSONObject iterator's order; they are not sorted.
        Iterator<String> iterator = jSONObject.keys();
        while (iterator.hasNext())
        {
            String string = iterator.next();
            stringBuilder.append(jsonformat.getKeyPrefix());
            stringBuilder.append(string);
            stringBuilder.append(jsonformat.getKeySuffix());
            stringBuilder.append(jsonformat.getKeyValueSeparator());
            Object object = jSONObject.get(string);
            if (object instanceof JSONObject)
            {
                this.appendObject(stringBuilder, jSONObject.getJSONObject(string));
            }
            else if (object instanceof JSONArray)
            {
                this.appendArray(stringBuilder, jSONObject.getJSONArray(string));
            }
            else
            {
                stringBuilder.append(jsonformat.getValuePrefix());
                // Every non-container value is written as its string form inside the value prefix
                // and suffix.
                stringBuilder.append(jSONObject.getString(string));
                stringBuilder.append(jsonformat.getValueSuffix());
            }
            // Separators go only between entries, so an empty object gives just objectStart and
            // objectEnd.
            if (iterator.hasNext())
            {
                stringBuilder.append(jsonformat.getEntrySeparator());
            }
        }
        stringBuilder.append(jsonformat.getObjectEnd());
        return stringBuilder;
    }

    private StringBuilder appendArray(StringBuilder stringBuilder, JSONArray jSONArray)
    {
        JsonArrayFormat jsonarrayformat = this.application.getLogFormat().getArrayFormat();
        stringBuilder.append(jsonarrayformat.getArrayStart());
        for (int i = 0; i < jSONArray.length(); ++i)
        {
            Object object = jSONArray.get(i);
            if (object instanceof JSONObject)
            {
                this.appendObject(stringBuilder, jSONArray.getJSONObject(i));
            }
            else if (object instanceof JSONArray)
            {
                this.appendArray(stringBuilder, jSONArray.getJSONArray(i));
            }
            else
            {
                stringBuilder.append(jsonarrayformat.getValuePrefix());
                stringBuilder.append(jSONArray.getString(i));
                stringBuilder.append(jsonarrayformat.getValueSuffix());
            }
            // No separator after the last element, and an empty array gives arrayStart and
            // arrayEnd only.
            if (i != jSONArray.length() - 1)
            {
                stringBuilder.append(jsonarrayformat.getElementSeparator());
            }
        }
        stringBuilder.append(jsonarrayformat.getArrayEnd());
        return stringBuilder;
    }
}
