/*
 * Declares native methods that release a matching listener's native object and call its onMatched
 * and onTimeout by pointer.
 */
package com.draratro.csx.enclave.client.entity.matching;

public class IMatchingListenerModuleJNI {
	public final static native void delete_IMatchingListener(long cPtr);

	public final static native void IMatchingListener_onMatched(long cPtr, IMatchingListener self, String entityId);

	public final static native void IMatchingListener_onTimeout(long cPtr, IMatchingListener self);
}
