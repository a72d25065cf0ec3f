/*
 * Forwards info, debug, warning, error and stack-trace calls to one shared DebugLog set through
 * setDebugLog. Until one is set, or after null is set, every call silently does nothing.
 */
package com.draratro.scalar.lib.log.util;

import com.draratro.scalar.lib.log.logcollector.DebugLog;

public class ShowDebugLog {
    /**
     * Static and shared by all callers, so replacing it redirects every later call.
     */
    private static DebugLog debuglog = null;

    public static void setDebugLog(DebugLog dlog) {
        debuglog = dlog;
    }

    public static void i(String tag, String msg) {
    	if( debuglog != null ) {
    		debuglog.i(tag, msg);
    	}
    }

    public static void d(String tag, String msg) {
    	if( debuglog != null ) {
    		debuglog.d(tag, msg);
    	}
    }

    public static void w(String tag, String msg) {
    	if( debuglog != null ) {
    		debuglog.w(tag, msg);
    	}
    }

    public static void e(String tag, String msg) {
    	if( debuglog != null ) {
    		debuglog.e(tag, msg);
    	}
    }

    public static void logStackTrace(Exception e) {
    	if( debuglog != null ) {
    		debuglog.logStackTrace(e);
    	}
    }
}
