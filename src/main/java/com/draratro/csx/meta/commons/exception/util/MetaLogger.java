package com.draratro.csx.meta.commons.exception.util;

import android.util.Log;

/**
 * Writes Meta log lines at the level named in the exception yaml.
 */
public class MetaLogger {

    private static final String TAG = "Meta";

    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR, FATAL
    }

    /**
     * A null level (an unrecognised yaml logLevel) writes nothing.
     */
    public void logging(final LogLevel level, final String message, final Throwable t) {
        if (level == null) {
            return;
        }
        switch (level) {
            case DEBUG:
                Log.d(TAG, message, t);
                break;
            case INFO:
                Log.i(TAG, message, t);
                break;
            case WARN:
                Log.w(TAG, message, t);
                break;
            case ERROR:
                Log.e(TAG, message, t);
                break;
            case FATAL:
                Log.wtf(TAG, message, t);
                break;
        }
    }
}
