package com.draratro.mexi.orb.client;

public final class OrbLogger {
    
    /**
     * A null logger disables all output even in debug mode, and every entry point below checks for
     * it.
     */
    private static OrbDebugLogInterface sLogger;
    
    /**
     * Both flags start false, so nothing is printed until setDebugMode(true) is called.
     */
    static boolean sIsDebug = false;
    static boolean sIsVerbose = false;
    
    static {
        sLogger = new OrbLogSystemPrint();
    }
    
    private OrbLogger() {
    }
    
    /**
     * Set the log flag. All the debug logger prints are disabled by default. By using this method,
     * it can be released for the debugging purposes.
     * 
     * @param isActive
     *            Log print enable state.
     */
    public static void setDebugMode(boolean isActive) {
        sIsDebug = isActive;
    }
    
    /**
     * Set the verbose log flag. All the verbose log logger prints are also disabled by default.
     * Verbose logs are printed only when the debug mode is enabled as well.
     * 
     * @param isActive
     *            Verbose log print enable state.
     */
    public static void setVerboseMode(boolean isActive) {
        sIsVerbose = isActive;
    }
    
    /**
     * Set the debug logger implementing the {@link OrbDebugLogInterface}. The {@code OrbClient}
     * classes print debug logs by this logger. Specifying null disables logging.
     * 
     * @param logger
     *            The logger implementing {@link OrbDebugLogInterface}
     */
    public static void setDebugger(OrbDebugLogInterface logger) {
        sLogger = logger;
    }
    
    public interface OrbDebugLogInterface {
        
        /**
         * Prints the log message.
         * 
         * @param tag
         *            The class name.
         * @param msg
         *            The log message.
         */
        public abstract void log(String tag, String msg);
        
        /**
         * Prints the log message splitting by two sections.
         * 
         * @param tag
         *            The class name of the calling method.
         * @param msg
         *            The log message.
         * @param detail
         *            The detail description of the log message.
         */
        public abstract void log(String tag, String msg, String detail);
        
        /**
         * Prints the verbose log message.
         * 
         * @param tag
         *            The class name of the calling method.
         * @param msg
         *            The log message.
         */
        public abstract void verboseLog(String tag, String msg);
        
        /**
         * Prints the verbose log message splitting by two sections.
         * 
         * @param tag
         *            The class name of the calling method.
         * @param msg
         *            The log message.
         * @param detail
         *            The detail description of the log message.
         */
        public abstract void verboseLog(String tag, String msg, String detail);
        
        /**
         * Prints the error stack trace.
         * 
         * @param tag
         *            The class name of the calling method.
         * @param t
         *            The throwable object.
         */
        public abstract void stacktrace(String tag, Throwable t);
    }
    
    static boolean isVerboseEnabled() {
        // Verbose output needs both flags, so setVerboseMode(true) alone prints nothing.
        return sIsDebug && sIsVerbose;
    }
    
    static void log(String tag, String msg) {
        // The flag and the logger are read on each call, so a change takes effect from the next
        // message.
        if (sIsDebug && (null != sLogger)) {
            sLogger.log(tag, msg);
        }
    }
    
    static void log(String tag, String msg, String detail) {
        if (sIsDebug && (null != sLogger)) {
            sLogger.log(tag, msg, detail);
        }
    }
    
    static void verboseLog(String tag, String msg) {
        if (sIsVerbose && sIsDebug && (null != sLogger)) {
            sLogger.verboseLog(tag, msg);
        }
    }
    
    static void verboseLog(String tag, String msg, String detail) {
        if (sIsVerbose && sIsDebug && (null != sLogger)) {
            sLogger.verboseLog(tag, msg, detail);
        }
    }
    
    /**
     * Stack traces depend only on the debug flag, not on the verbose flag.
     */
    static void stacktrace(String tag, Throwable t) {
        if (sIsDebug && (null != sLogger)) {
            sLogger.stacktrace(tag, t);
        }
    }
}
