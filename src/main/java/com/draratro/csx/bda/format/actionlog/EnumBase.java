package com.draratro.csx.bda.format.actionlog;

/**
 * A constant of the action log format with the value written to the log.
 */
public interface EnumBase {
    Object getValue();
}
