/*
 * Declares the native entry points for the entity list. Each takes the native pointer and the Java
 * wrapper first, and output values come back through caller-supplied one-element arrays.
 */
package com.draratro.csx.enclave.client.entity.list;

public class IEntityListModuleJNI {
	public final static native void delete_EntityList(long cPtr);

	public final static native int EntityList_getEntityInfo(long cPtr, EntityList self, String entityId,
			String[] entityInfo);

	public final static native int EntityList_getEntityList(long cPtr, EntityList self, String query,
			String[] entityList, int[] page, long[] pageSize);

	public final static native int EntityList_addListener(long cPtr, EntityList self, long listenerPtr,
			IEntityListUpdateNativeListener listener);

	public final static native int EntityList_getUpdateId(long cPtr, EntityList self, long[] updateId);

	public final static native int EntityList_refreshEntityList(long cPtr, EntityList self);

	public final static native int EntityList_removeListener(long cPtr, EntityList self, long listenerPtr,
			IEntityListUpdateNativeListener listener);

	/**
	 * Takes both the listener's native pointer and the Java listener object, so native code can
	 * reach the Java object behind that pointer.
	 */
	public final static native int EntityList_setListener(long cPtr, EntityList self, long listenerPtr,
			IEntityListUpdateNativeListener listener);

	public final static native int EntityList_unsetListener(long cPtr, EntityList self);
}
