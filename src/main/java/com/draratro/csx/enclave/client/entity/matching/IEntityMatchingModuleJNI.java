/*
 * Declares the native entry points for entity matching. Token arrays are passed with an explicit
 * count, which EntityMatching sets to the array length; its start-matching call passes a listener
 * pointer of 0.
 */
package com.draratro.csx.enclave.client.entity.matching;

public class IEntityMatchingModuleJNI {
	public final static native void delete_EntityMatching(long cPtr);

	public final static native int EntityMatching_generateKeyAndStartMatching(long cPtr, IEntityMatching self,
			String[] tokens, long tokenCount, long listenerPtr, IMatchingListener listener);

	public final static native int EntityMatching_link(long cPtr, IEntityMatching self, String key,
			String[] tokens, long tokenCount);

	public final static native int EntityMatching_unlink(long cPtr, EntityMatching self, String key);
}
