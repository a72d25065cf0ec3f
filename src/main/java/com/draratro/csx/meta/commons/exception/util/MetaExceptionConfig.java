/*
 * Bean for one yaml entry's attributes, filled by MetaExceptionContainer through a JSON round
 * trip; it also turns the textual log level into a MetaLogger.LogLevel.
 */
package com.draratro.csx.meta.commons.exception.util;

import java.text.MessageFormat;

/**
 * yamlの各要素になります。
 */
public class MetaExceptionConfig {

    public Integer categoryCode;
    public Integer errorCode;
    public String message;
    public Integer status;
    public String description;
    public String logLevel;

    /**
     * Formats the given pattern with args; none of this bean's fields are used.
     */
    public String getErrorMessage(String errorCodeFormat, Object... args) {
        return MessageFormat.format(errorCodeFormat, args);
    }

    public MetaLogger.LogLevel getLogLevelFromString() {
        // Matching is exact and case-sensitive, so "WARN", null or any other text yields null.
        if ("debug".equals(logLevel)) {
            return MetaLogger.LogLevel.DEBUG;
        }
        if ("info".equals(logLevel)) {
            return MetaLogger.LogLevel.INFO;
        }
        if ("warn".equals(logLevel)) {
            return MetaLogger.LogLevel.WARN;
        }
        if ("error".equals(logLevel)) {
            return MetaLogger.LogLevel.ERROR;
        }
        if ("fatal".equals(logLevel)) {
            return MetaLogger.LogLevel.FATAL;
        }
        return null;
    }
}
