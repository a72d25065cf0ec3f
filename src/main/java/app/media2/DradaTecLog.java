/*
 * Static logging gate: each level method checks the shared enabled flag, false by default, before
 * forwarding under the fixed tag. The print and throwable methods have empty bodies, so nothing is
 * written even when enabled.
 */
package app.media2;

public class DradaTecLog {
    public static final String tagPrefix = "[DradaTecClient] ";
    public static final String tag = "DradaTecClient";
    public static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void logVerbose(String msg) {
        if (enabled) {
            print(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        if (enabled) {
            printDebug(tag, msg);
        }
    }


    public static void logInfo(String msg) {
        if (enabled) {
            printInfo(tag, msg);
        }
    }

    /**
     * Unlike the other levels, warnings go through logTagged, which checks enabled again and
     * prefixes tagPrefix to the message.
     */
    public static void logWarn(String msg) {
        if (enabled) {
            logTagged(tag, msg);
        }
    }

    public static void logTagged(String tag, String msg) {
        if (enabled) {
            print(tag, tagPrefix + msg);
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            printError(tag, msg);
        }
    }


    public static void logFatal(String msg) {
        if (enabled) {
            printFatal(tag, msg);
        }
    }

    /**
     * Every level ends in this method or a sibling print method, all with empty bodies.
     */
    public static void print(String tag, String msg) {
    }

    public static void printError(String tag, String msg) {
    }

    public static void printInfo(String tag, String msg) {
    }

    public static void printDebug(String tag, String msg) {
    }

    public static void printFatal(String tag, String msg) {
    }

    /**
     * Empty, like logThrowable below, so throwables passed here are ignored.
     */
    public static void logThrowableWithTag(String tag, Throwable t) {
    }

    public static void logThrowable(Throwable t) {
    }
}
