package com.draratro.csx.enclave.client.entity.matching;

/**
 * Java handle for a native entity matching object.
 */
public class EntityMatching implements IEntityMatching {
		
	protected boolean swigCMemOwn;
	private long      swigCPtr;
	
	/**
	 * Instantiates a new entity matching module.
	 *
	 * @param cPtr
	 *            the native pointer
	 * @param cMemoryOwn
	 *            whether this object owns the native memory
	 */
	public EntityMatching(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Gets the native pointer.
	 *
	 * @param obj
	 *            the object, may be null
	 * @return the native pointer, or 0 for null
	 */
	public static long getCPtr(EntityMatching obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				IEntityMatchingModuleJNI.delete_EntityMatching(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	@Override
	public void finalize() {
		delete();
	}

	/**
	 * Generate key and start matching.
	 *
	 * @param tokens
	 *            the tokens
	 * @param listener
	 *            the listener
	 * @return the int
	 */
	@Override
	public int generateKeyAndStartMatching(String[] tokens, IMatchingListener listener) {
		// A null token array is rejected without a native call. An empty array is passed with
		// count 0.
		if (tokens != null) {
			// The count comes from the array length, e.g. three tokens give 3. The listener
			// pointer is passed as 0.
			return IEntityMatchingModuleJNI.EntityMatching_generateKeyAndStartMatching(swigCPtr, this, tokens, tokens.length, 0, listener);
		}
		return 201392389;
	}
	
	/**
	 * Link.
	 *
	 * @param socialAccountId
	 *            the key
	 * @param socialAccountTokens
	 *            the tokens
	 * @return the int
	 */
	@Override
	public int link(String socialAccountId, String[] socialAccountTokens) {
		// Both the id and the tokens must be non-null, or the error code is returned without a
		// native call.
		if (socialAccountId != null && socialAccountTokens != null) {
			return IEntityMatchingModuleJNI.EntityMatching_link(swigCPtr, this, socialAccountId, socialAccountTokens, socialAccountTokens.length);
		}
		return 201392389;
	}
	
	/**
	 * Unlink.
	 *
	 * @param socialAccountId
	 *            the key
	 * @return the int
	 */
	@Override
	public int unlink(String socialAccountId) {
		if (socialAccountId != null) {
			return IEntityMatchingModuleJNI.EntityMatching_unlink(swigCPtr, this, socialAccountId);
		}
		return 201392389;
	}
}
