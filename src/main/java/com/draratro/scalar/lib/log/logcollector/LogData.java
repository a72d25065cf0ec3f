package com.draratro.scalar.lib.log.logcollector;

import org.json.JSONObject;

import com.draratro.scalar.lib.log.util.Validator;

/**
 * The class LogData - This class represents a single entry in the log.
 */
public class LogData
{
    /**
     * 0 until setTimestamp is called. addLog sets it to the device time.
     */
    private long timestamp;
    private JSONObject json;
    private LogData$LogType type;
    private String key;
    /**
     * Defaults to 0. The core passes it as maxCount to enqueueUpload when an upload finishes.
     */
    private int priority;

    /**
     * Instantiates a new log data with a logtype.
     *
     * @param logType The log type
     */
    LogData(LogData$LogType logType)
    {
        // The type is required and never changes after construction.
        Validator.checkNotNull(logType, "logType should NOT be null");
        type = logType;
    }

    /**
     * Sets the key and json value for this logdata
     *
     * @param logKey  Key of the log
     * @param logDdata Data of the log
     */
    public void setKeyValue(String logKey, JSONObject logDdata)
    {
        Validator.checkNotNull(logKey, "key should not be null");
        Validator.checkNotNull(logDdata, "value should not be null");
        key = logKey;
        // Kept by reference; addLog passes in a copy of the caller's JSON.
        json = logDdata;

    }

    /**
     * Obtains the log as JSONObject
     *
     * @return Gets the log as json object
     */
    public JSONObject getJson()
    {
        return json;
    }

    /**
     * Obtains key from which this log can be derieved, for eg, log
     *
     * @return The Key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Obtains the priority of this log
     *
     * @return The priority
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Sets the priority of this particular log
     *
     * @param priority The priority
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * Obtains the timestamp at which the log was raised
     *
     * @return The epoch timestamp value in milliseconds
     */
    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Sets the timestamp value for this particular log
     *
     * @param timestamp Epoch value in milleseconds
     */
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Used to get the logtype of this log
     *
     * @return The log type
     */
    public LogData$LogType getType()
    {
        return type;
    }

    /**
     * To string implementation of this class
     *
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // setKeyValue must have been called first, since json is null until then.
        return json.toString();
    }

}
