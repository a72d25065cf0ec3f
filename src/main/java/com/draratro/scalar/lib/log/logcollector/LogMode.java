package com.draratro.scalar.lib.log.logcollector;

/**
 * The Enum Log Mode.
 *
 * <p>
 * This enum has two possible values ON and OFF.
 * ON means on the log mode in on and OFF means it is off
 */
public enum LogMode
{

    /**
     * The log mode is ON.
     */
    ON(0),

    /**
     * The log mode is OFF.
     */
    OFF(1);

    /**
     * The stored form of the mode, which decode maps back.
     */
    private int id;

    /**
     * Instantiates a new log mode.
     *
     * @param id The Id of the mode
     */
    LogMode(int id)
    {
        this.id = id;
    }

    /**
     * Gets the id.
     *
     * @return The Id
     */
    int getId()
    {
        return id;
    }

    /**
     * Decode a mode value
     *
     * @param value The mode
     * @return The Decoded mode
     */
    static LogMode decode(int value)
    {
        // Example: decode(1) returns OFF and decode(0) returns ON.
        for (LogMode mode : LogMode.values())
        {
            if (mode.getId() == value)
            {
                return mode;
            }
        }
        // Unknown ids throw instead of falling back to a default mode.
        throw new IllegalArgumentException("Illegal Log ID");
    }
}
