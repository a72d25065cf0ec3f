package com.draratro.scalar.lib.log.logcollector;

/**
 * SDK internal interface.<br>
 * <br>
 * Handles debug log outputs for internal debugging purposes.
 * 
 */
public interface DebugLog {
	/**
	 * This is the shared tag for library debug output. DatabaseAccessor logs its close failures
	 * under it, so changing it moves those messages.
	 */
	public static final String	TAG	= "LOG";

	/**
	 * Outputs debug log
	 * 
	 * @param tag
	 *            Tag
	 * @param message
	 *            Log message
	 */
	public void d(String tag, String message);

	/**
	 * Outputs error log
	 * 
	 * @param tag
	 *            Tag
	 * @param message
	 *            Log message
	 */
	public void e(String tag, String message);

	/**
	 * Outputs info log
	 * 
	 * @param tag
	 *            Tag
	 * @param message
	 *            Log message
	 */
	public void i(String tag, String message);

	/**
	 * Outputs warning log
	 * 
	 * @param tag
	 *            Tag
	 * @param message
	 *            Log message
	 */
	public void w(String tag, String message);

	/**
	 * Prints stack trace of an exception
	 * 
	 * @param e
	 *            The exception to log
	 */
	public void logStackTrace(Exception e);
}
