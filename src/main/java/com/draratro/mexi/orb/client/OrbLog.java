/*
 * Routes the client's log calls to one replaceable LogSink held in static fields. Each call is
 * dropped unless logging is enabled and a sink is set, and verbose calls also need the verbose
 * flag. Text messages are assembled by formatMessage from an optional URI, the message and an
 * optional detail, while exception calls hand the throwable to the sink unchanged. Logging starts
 * disabled, with a console sink ready once it is switched on.
 */
package com.draratro.mexi.orb.client;

import java.net.URI;

/**
 * Logging facade of the client.
 */
public final class OrbLog {
    /**
     * Logging interface
     */
    public interface LogSink {
        /**
         * Logger for verbose message
         * @param tag of the message
         * @param message logging message
         */
        void logVerbose(String tag, String message);

        /**
         * Logger for debug message
         * @param tag of the message
         * @param message logging message
         */
        void logDebug(String tag, String message);

        /**
         * Logger for exception
         * @param tag of the message
         * @param throwable instance of Exception
         */
        void logException(String tag, Throwable throwable);

        /**
         * Logger for exception with URI information
         * @param tag of the message
         * @param uri related connection URL
         * @param throwable instance of Exception
         */
        void logExceptionWithUri(String tag, URI uri, Throwable throwable);

        /**
         * Logger for warning message
         * @param tag of the message
         * @param message logging message
         */
        void logWarning(String tag, String message);

        /**
         * Logger for error message
         * @param tag of the message
         * @param message logging message
         */
        void logError(String tag, String message);
    }

    /**
     * Setting this to null silences all output, since every method checks for a sink before
     * calling it.
     */
    public static LogSink sink = new ConsoleLogSink();
    /**
     * Master switch, false by default; no method forwards anything while it is off.
     */
    public static boolean enabled = false;
    /**
     * Has no effect on its own; verbose output and isVerboseEnabled also require enabled.
     */
    public static boolean verboseEnabled = false;

    public static String formatMessage(URI uri, String message, String detail) {
        StringBuilder builder = new StringBuilder();
        if(uri != null) {
            builder.append(uri);
        }
        builder.append(" - ");
        builder.append(message);
        if(detail != null) {
            builder.append(" - ");
            builder.append(detail);
        }
        return builder.toString();
    }

    /**
     * The debug, error and warning methods share one gate, enabled plus a non-null sink. They
     * differ only in the sink method they call and in which parts they pass to formatMessage.
     */
    public static void debug(String tag, String message) {
        if(enabled && sink != null) {
            sink.logDebug(tag, formatMessage(null, message, null));
        }
    }
    public static void debugWithDetail(String tag, String message, String detail) {
        if(enabled && sink != null) {
            sink.logDebug(tag, formatMessage(null, message, detail));
        }
    }
    public static void debugWithUri(String tag, URI uri, String message) {
        if(enabled && sink != null) {
            sink.logDebug(tag, formatMessage(uri, message, null));
        }
    }
    public static void debugWithUriDetail(String tag, URI uri, String message, String detail) {
        if(enabled && sink != null) {
            sink.logDebug(tag, formatMessage(uri, message, detail));
        }
    }
    public static void error(String tag, String message) {
        if(enabled && sink != null) {
            sink.logError(tag, formatMessage(null, message, null));
        }
    }
    public static void errorWithDetail(String tag, String message, String detail) {
        if(enabled && sink != null) {
            sink.logError(tag, formatMessage(null, message, detail));
        }
    }
    public static void errorWithUri(String tag, URI uri, String message) {
        if(enabled && sink != null) {
            sink.logError(tag, formatMessage(uri, message, null));
        }
    }
    public static void errorWithUriDetail(String tag, URI uri, String message, String detail) {
        if(enabled && sink != null) {
            sink.logError(tag, formatMessage(uri, message, detail));
        }
    }
    /**
     * True only when both the master switch and the verbose flag are on.
     */
    public static boolean isVerboseEnabled() {
        return enabled && verboseEnabled;
    }
    /**
     * Takes effect on the next call, as each method reads the flag at call time.
     */
    public static void setEnabled(boolean enabled) {
        OrbLog.enabled = enabled;
    }
    public static void setSink(LogSink sink) {
        OrbLog.sink = sink;
    }
    public static void setVerbose(boolean verbose) {
        OrbLog.verboseEnabled = verbose;
    }

    /**
     * Skips formatMessage; with ConsoleLogSink this prints a header line and then the stack trace.
     */
    public static void exception(String tag, Throwable throwable) {
        if(enabled && sink != null) {
            sink.logException(tag, throwable);
        }
    }
    public static void exceptionWithUri(String tag, URI uri, Throwable throwable) {
        if(enabled && sink != null) {
            sink.logExceptionWithUri(tag, uri, throwable);
        }
    }
    /**
     * Verbose methods test the verbose flag first, so with it off nothing else is checked.
     */
    public static void verbose(String tag, String message) {
        if(verboseEnabled && enabled && sink != null) {
            sink.logVerbose(tag, formatMessage(null, message, null));
        }
    }
    public static void verboseWithDetail(String tag, String message, String detail) {
        if(verboseEnabled && enabled && sink != null) {
            sink.logVerbose(tag, formatMessage(null, message, detail));
        }
    }
    public static void verboseWithUri(String tag, URI uri, String message) {
        if(verboseEnabled && enabled && sink != null) {
            sink.logVerbose(tag, formatMessage(uri, message, null));
        }
    }
    public static void verboseWithUriDetail(String tag,URI uri, String message, String detail) {
        if(verboseEnabled && enabled && sink != null) {
            sink.logVerbose(tag, formatMessage(uri, message, detail));
        }
    }
    public static void warning(String tag, String message) {
        if(enabled && sink != null) {
            sink.logWarning(tag, formatMessage(null, message, null));
        }
    }
    public static void warningWithDetail(String tag, String message, String detail) {
        if(enabled && sink != null) {
            sink.logWarning(tag, formatMessage(null, message, detail));
        }
    }
    public static void warningWithUri(String tag,URI uri, String message) {
        if(enabled && sink != null) {
            sink.logWarning(tag, formatMessage(uri, message, null));
        }
    }
    /**
     * OrbClient uses this for dropped or malformed notifications and responses, with the method
     * and version or the raw JSON as detail.
     */
    public static void warningWithUriDetail(String tag,URI uri, String message, String detail) {
        if(enabled && sink != null) {
            sink.logWarning(tag, formatMessage(uri, message, detail));
        }
    }
}
