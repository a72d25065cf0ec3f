/*
 * Static logging front that passes every check and print to one shared ILog. That logger is a
 * silent NullLog until setLogClass puts another implementation in its place.
 */
package com.draratro.csx.enclave.client.logging;

public class LogUtil {

    private static ILog sLog = new NullLog();

    public static boolean isLoggable() {
        return sLog.isLoggable();
    }

    public static boolean isLoggable(int level) {
        return sLog.isLoggable(level);
    }

    private LogUtil() {
    }

    public static void print(String tag, String msg, int level) {
        sLog.print(tag, msg, level);
    }

    /**
     * Creates the logger through its public no-argument constructor. If that fails, the exception
     * propagates and the current logger stays in place.
     */
    public static <T extends ILog> void setLogClass(Class<T> classType) throws IllegalAccessException, InstantiationException {
        T log = classType.newInstance();
        sLog = log;
    }

    /**
     * The logs are not outputted.
     */
    public static class NullLog implements ILog {
        @Override
        public boolean isLoggable() {
            return false;
        }

        @Override
        public boolean isLoggable(int level) {
            return false;
        }

        @Override
        public void print(String tag, String msg, int level) {
            // do nothing
        }
    }
}
