package com.draratro.scalar.lib.log.logcollector;

/**
 * SDK internal interface.<br>
 * <br>
 * This class provides implement classes which are responsible for device specific
 * functions.
 * 
 */
public interface DeviceImplements {

	/**
	 * Get database instance.
	 * 
	 * @return an instance to be used for temporary log storage
	 */
	public LogDatabase getNewDatabase();
	
	/**
	 * Get debug log handler instance
	 * 
	 * @return Debug log handler instance
	 */
	public DebugLog getDebugLog();

	/**
	 * Get maximum database size
	 * 
	 * @return Maximum size of the database
	 */
	public int getMaxDatabaseSize();

	/**
	 * Get timestamp in milliseconds.
	 * 
	 * @return timestamp in milliseconds
	 */
	public long getTimeInMilli();

	/**
	 * Get network monitor instance.<br>
	 * 
	 * @param listener
	 *            Callback to receive network status change event
	 * @return network monitor instance
	 */
	public NetworkMonitor getNetworkMonitor(NetworkListener listener);



}
