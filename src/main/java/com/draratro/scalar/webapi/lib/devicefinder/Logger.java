package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * Customization log output interface for UpnpDeviceFinder.
 * @see DFLogger#setLogger(Logger)
 */
public interface Logger {
	
	/**
	 * Receives messages already prefixed by DFLogger; stacktrace receives the throwable without a
	 * prefix.
	 */
	void d(String tag, String message);

	void e(String tag, String message);

	void i(String tag, String message);

	void stacktrace(String tag, Throwable th);

	void v(String tag, String message);

	void w(String tag, String message);

}
