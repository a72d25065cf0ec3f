package com.draratro.csx.enclave.client.entity.matching;

/**
 * IMatchingListener provides the local callback APIs for entity matching related event
 * 
 */
public interface IMatchingListener {
	/**
	 * Callback for notifying a matching result
	 *
	 * @param entityId
	 *            the entity id
	 */
	public void onMatched(String entityId);

	/**
	 * Callback for notifying that matching timed out
	 */
	public void onTimeout();
}
