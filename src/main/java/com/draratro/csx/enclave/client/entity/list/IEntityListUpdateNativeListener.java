package com.draratro.csx.enclave.client.entity.list;

import com.draratro.csx.enclave.proguard.Keep;

/**
 * Keep keeps this class and its members, which native code reaches by name, through shrinking.
 */
@Keep
public class IEntityListUpdateNativeListener implements IEntityListUpdateListener {

	protected boolean swigCMemOwn;
	private long swigCPtr;

	/**
	 * Construct a new IEntityListUpdateNativeListener object.
	 *
	 * @param cPtr
	 *            the native pointer
	 * @param cMemoryOwn
	 *            whether this object owns the native memory
	 */
	public IEntityListUpdateNativeListener(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Construct a new IEntityListUpdateNativeListener object connected to the native director.
	 */
	public IEntityListUpdateNativeListener() {
		// this(...) must run first so swigCPtr is set before director_connect uses it. The new
		// native object is owned by this Java object.
		this(IEntityListUpdateListenerModuleJNI.new_IEntityListUpdateNativeListener(), true);
		IEntityListUpdateListenerModuleJNI.IEntityListUpdateNativeListener_director_connect(this, swigCPtr,
				swigCMemOwn, true);
	}

	/**
	 * Gets the native pointer.
	 *
	 * @param obj
	 *            the listener, may be null
	 * @return the native pointer, or 0 for null
	 */
	public static long getCPtr(IEntityListUpdateNativeListener obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				IEntityListUpdateListenerModuleJNI.delete_IEntityListUpdateNativeListener(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	@Override
	public void finalize() {
		delete();
	}

	@Override
	public void onUpdate(long cursor) {
		IEntityListUpdateListenerModuleJNI.IEntityListUpdateNativeListener_onUpdate(swigCPtr, this, cursor);
	}

	public void swigDirectorDisconnect() {
		// Ownership is cleared first, so delete() only zeroes the pointer and does not free the
		// native object.
		swigCMemOwn = false;
		delete();
	}

	public void swigReleaseOwnership() {
		// After this, delete() and finalize() no longer free the native object.
		swigCMemOwn = false;
		IEntityListUpdateListenerModuleJNI.IEntityListUpdateNativeListener_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership() {
		swigCMemOwn = true;
		IEntityListUpdateListenerModuleJNI.IEntityListUpdateNativeListener_change_ownership(this, swigCPtr, true);
	}
}
