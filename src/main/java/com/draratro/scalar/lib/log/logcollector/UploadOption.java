/*
 * Holds an upload mode and a numeric value, defaulting to UPLOADBYSIZE with 10. The two-argument
 * constructor and setValue reject a value of zero or less with IllegalArgumentException, while any
 * mode is accepted as given.
 */
package com.draratro.scalar.lib.log.logcollector;

public class UploadOption {
    private LogUploadMode          mode;
    private long                   value;
    public static final long       DEFAULT_SIZEVALUE = 10;

    public UploadOption() {
        mode = LogUploadMode.UPLOADBYSIZE;
        value = DEFAULT_SIZEVALUE;
    }

    public UploadOption( final LogUploadMode mode, final long value) {
        if (value <= 0) {
            throw new IllegalArgumentException();
        }

        this.mode = mode;
        this.value = value;
    }

    /**
     * Copies both fields from copy without checking them, so copy must not be null.
     */
    public void copy(final UploadOption copy) {
        mode = copy.mode;
        value = copy.value;
    }

    public void setMode(final LogUploadMode mode) {
        this.mode = mode;
    }

    public void setValue(final long value) {
        if (value <= 0) {
            throw new IllegalArgumentException();
        }

        this.value = value;
    }

    public LogUploadMode getMode() {
        return mode;
    }

    public long getValue() {
        return value;
    }
}
