package com.draratro.scalar.lib.log.logcollector;

/**
 * The Enum UploadMode.
 *
 * <p>
 * This class recognizes which upload mode is used for uploading logs.
 */
public enum LogUploadMode
{

    /**
     * The one possible value i.e, uploadbysize.
     */
    UPLOADBYSIZE(2);

    /**
     * Instantiates a new upload mode.
     *
     * @param id Mode id
     */
    LogUploadMode(int id)
    {
        // 2 is the only valid id. decode(2) returns UPLOADBYSIZE and every other value throws.
        this.id = id;
    }

    /**
     * Gets the id.
     *
     * @return The value
     */
    int getId()
    {
        return id;
    }

    /**
     * Decode a value into a mode.
     *
     * @param value The value to be decoded
     * @return The upload mode
     */
    static LogUploadMode decode(int value)
    {
        for (LogUploadMode mode : LogUploadMode.values())
        {
            if (value == mode.getId())
            {
                return mode;
            }
        }
        throw new IllegalArgumentException("Not match any LogUploadMode ID");
    }

    /**
     * Declared after the constant because an enum's constants must come first; the constructor
     * still assigns it.
     */
    private int id;

}
