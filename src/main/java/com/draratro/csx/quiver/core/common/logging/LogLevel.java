package com.draratro.csx.quiver.core.common.logging;

/**
 * Log levels from the most to the least verbose; a logger writes the levels at or after its own.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
