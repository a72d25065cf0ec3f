/*
 * Gates the device finder's log output behind static switches and forwards it to a pluggable
 * Logger. Each level has a one-argument form that fills in the default tag, and a two-argument
 * form that checks the switches and prefixes the message. Verbose output needs both switches on,
 * while every other level needs only the general switch. Nothing is written while no Logger is
 * set.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * Utility class for log outputting.
 * <p>Logs are output only when enabled by {@link #enableLogOutput(boolean)} and a {@link Logger}
 * is set by {@link #setLogger(Logger)}. Verbose logs additionally require {@link #enableVerboseLog(boolean)}.
 */
public final class DFLogger {
	private static final String DEFAULT_TAG = "UpnpDeviceFinder";
	/**
	 * The result is "[UpnpDeviceFinder] ", which is added to messages even when a caller passes
	 * its own tag.
	 */
	private static final String APPLICATION_PREFIX = "[" + DEFAULT_TAG + "] ";
	
	private static boolean sLogEnabled = false;
	private static boolean sVerboseLogEnabled = false;
	private static Logger sLogger = null;
	
	private DFLogger() {}
	
	public static void enableLogOutput(boolean enabled) {
		DFLogger.sLogEnabled = enabled;
	}
	
	public static void enableVerboseLog(boolean enabled) {
		DFLogger.sVerboseLogEnabled = enabled;
	}
	
	public static void setLogger(Logger logger) {
		DFLogger.sLogger = logger;
	}

	static void v(String message) {
		v(DEFAULT_TAG, message);
	}
	
	static void v(String tag, String message) {
		if (sVerboseLogEnabled && sLogEnabled && sLogger != null) {
			sLogger.v(tag, APPLICATION_PREFIX + message);
		}
	}

	static void d(String message) {
		d(DEFAULT_TAG, message);
	}

	static void d(String tag, String message) {
		if (sLogEnabled && sLogger != null) {
			sLogger.d(tag, APPLICATION_PREFIX + message);
		}
	}

	static void i(String message) {
		i(DEFAULT_TAG, message);
	}
	static void i(String tag, String message) {
		if (sLogEnabled && sLogger != null) {
			sLogger.i(tag, APPLICATION_PREFIX + message);
		}
	}

	static void w(String message) {
		w(DEFAULT_TAG, message);
	}
	static void w(String tag, String message) {
		if (sLogEnabled && sLogger != null) {
			sLogger.w(tag, APPLICATION_PREFIX + message);
		}
	}

	static void e(String message) {
		e(DEFAULT_TAG, message);
	}
	static void e(String tag, String message) {
		if (sLogEnabled && sLogger != null) {
			sLogger.e(tag, APPLICATION_PREFIX + message);
		}
	}

	/**
	 * Unlike the message levels, the throwable goes to the Logger without the prefix.
	 */
	static void stacktrace(String tag, Throwable th) {
		if (sLogEnabled && sLogger != null) {
			sLogger.stacktrace(tag, th);
		}
	}

}
