package com.draratro.scalar.lib.log.logcollector;

import org.json.JSONObject;

/**
 * <strong>SDK internal interface</strong><br>
 * <br>
 * This class provides application specific configuration
 * 
 */
public interface ApplicationImplements {

	/**
	 * Get send logic instance.
	 * 
	 * @return an instance to be used for sending log
	 */
	public Sender getSender();

	/**
	 * Provide a log formatter.<br>
	 * 
	 * @return a class which handles as formatter
	 */
	public LogFormat getLogFormat();

	/**
	 * Provide permission information.<br>
	 * <br>
	 * <p>
	 * Call back for checking permission for a specified operation.
	 * </p>
	 * 
	 * @param json
	 *            json describing the operation
	 * @return a permission instance to be confirmed
	 */
	public ConfirmPermission confirmPermission(JSONObject json);

}
