package com.draratro.scalar.lib.log.logcollector;

import org.json.JSONObject;

import com.draratro.scalar.lib.log.util.Validator;

/**
 * Used to collect and upload logs
 */
public class LogCollector
{
    private LogCollectorCore core;

    /**
     * This constructor is used to add log with application id.
     *
     * @param appId             The Application id of the service log sent to
     * @param deviceImplements  The implement for device classes
     * @param applicationImpl   The implement for Application classes
     * @throws LogDatabaseException If LogDatabase cannot be loaded
     */
    public LogCollector(int appId, DeviceImplements deviceImplements, ApplicationImplements applicationImpl)
            throws LogDatabaseException
    {
        // A null callback means no per-log notifications.
        this(appId, deviceImplements, applicationImpl, null);
    }

    /**
     * This constructor is used in library initialization.
     *
     * @param appId            The Application id of the service log sent to
     * @param deviceImplements The implement for device classes
     * @param applicationImpl  The implement for Application classes
     * @param callback         The LogCallback
     * @throws LogDatabaseException If LogDatabase cannot be loaded
     */
    public LogCollector(int appId, DeviceImplements deviceImplements,
                        ApplicationImplements applicationImpl, LogCallback callback)
            throws LogDatabaseException
    {
        // The core repeats these checks, but failing here stops before any database is opened.
        Validator.checkNotNull(deviceImplements, "DeviceImplements cannot be null");
        Validator.checkNotNull(applicationImpl, "ApplicationImplements cannot be null");
        // appId must be greater than 0.
        Validator.checkPositive(appId, "appID cannot be negative or zero");

        this.core = new LogCollectorCore(appId, deviceImplements, applicationImpl, callback);
    }

    /**
     * Sets upload options
     *
     * @param option Option to set
     * @throws LogDatabaseException If LogDatabase cannot be loaded
     */
    public void setUploadOption(UploadOption option) throws LogDatabaseException
    {
        // Setting the same mode and value is a no-op. A value of 0 or less throws
        // IllegalArgumentException.
        core.setUploadOption(option);
    }

    /**
     * Returns the upload option for the specified appId.
     *
     * @return UploadOption Object
     */
    public UploadOption getUploadOption()
    {
        return core.getUploadOption();
    }

    /**
     * Adds a log to the log queue for this session
     *
     * @param logData Log to be added to the current session
     */
    public LogCollector$LogResult addLog(JSONObject logData)
    {
        // The log is copied before it is queued, so later changes to logData do not affect it.
        return core.addLog(logData);
    }

    /**
     * Uploads all the logs, currently in the queue
     *
     * @return OK if the operation did not fail, otherwise QUEUEFULL or LOGMODE_OFF
     */
    public LogCollector$LogResult uploadNow()
    {
        // Queues an upload of everything stamped up to the current device time, with no count cap.
        return core.uploadCurrent();
    }

    /**
     * Returns the log mode for the specified appId. One of ON or OFF
     *
     * @return One of ON or OFF
     */
    public LogMode getLogMode()
    {
        return core.getLogMode();
    }

    /**
     * Removes all the logs present in the queue
     *
     * @return OK is the operation did not fail otherwise queueFull
     */
    public LogCollector$LogResult clearStorage()
    {
        // The clear is only queued; the logs may still be there when this returns.
        return core.queueClearStorage();
    }

    /**
     * Sets the log mode. Has one of ON or OFF.
     *
     * @param mode To be set to
     * @throws LogDatabaseException If LogDatabase cannot be loaded
     */
    public void setLogMode(LogMode mode) throws LogDatabaseException
    {
        // Setting the current mode again does nothing and posts no event.
        core.setLogMode(mode);
    }

    /**
     * Clears the stored logs and, if that was queued, returns the result of the settings reset.
     *
     * @return OK is the operation did not fail otherwise queueFull
     */
    public LogCollector$LogResult clearAndUpload()
    {
        // The settings are reset only if the clear was queued.
        return core.clearAndUpload();
    }

    /**
     * Finalize implementation
     *
     * @see Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        // The core's storage is closed only here, when this collector is finalized.
        core.close();

    }
}
