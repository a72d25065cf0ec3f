/*
 * Wraps a native entity list held by a pointer and forwards each call to a static native method in
 * IEntityListModuleJNI, passing the pointer and this object. Results come back as JSON text in
 * one-element String arrays, which are then parsed into the caller's JSONObject or JSONArray
 * holder. Page and page-size arrays go straight to native code. Listeners are adapted to the
 * native listener type before registration, and the adapter is kept in a field. delete() frees the
 * native object at most once, and only when this object owns it; finalize calls it.
 */
package com.draratro.csx.enclave.client.entity.list;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityList implements IEntityList {
    
    /**
     * Its implicit super() call runs the native listener's no-argument constructor, which creates
     * and connects a native director object, so native update callbacks reach this override and
     * are passed on to the plain listener.
     */
    public static class IEntityListUpdateNativeListenerProxy extends IEntityListUpdateNativeListener {
        
        private IEntityListUpdateListener delegate;
        
        public IEntityListUpdateNativeListenerProxy(IEntityListUpdateListener delegate) {
            this.delegate = delegate;
        }
        
        @Override
        public void onUpdate(long cursor) {
            this.delegate.onUpdate(cursor);
        }
    }
    
    protected boolean swigCMemOwn;
    private long      swigCPtr;
    /**
     * Holds the listener from the latest setListener call so the Java side stays reachable while
     * native code may call it; unsetListener does not clear it.
     */
    private IEntityListUpdateNativeListener nativeListenerRef;
    
    public EntityList(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    
    /**
     * Returns 0 for null so native code receives a null pointer.
     */
    public static long getCPtr(EntityList obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    /**
     * Native listeners pass through unchanged; any other listener gets a new proxy on every call.
     */
    private static IEntityListUpdateNativeListener makeNative(IEntityListUpdateListener listener) {
        if (listener instanceof IEntityListUpdateNativeListener) {
            return (IEntityListUpdateNativeListener) listener;
        } else {
            return new IEntityListUpdateNativeListenerProxy(listener);
        }
    }
    
    /**
     * Ownership is cleared before the native delete and the pointer is zeroed, so a second call,
     * such as from finalize, does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                IEntityListModuleJNI.delete_EntityList(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
    
    @Override
    public void finalize() {
        delete();
    }
    
    @Override
    public int getEntityInfo(String entityId, JSONObject[] entityInfo) {
        // The native call needs a slot to return into, so a missing or empty holder returns the
        // fixed error code without calling native code.
        if (entityInfo == null || entityInfo.length == 0) {
            return 201392389;
        }
        
        String[] entityInfoNative = new String[1];
        
        try {
            return IEntityListModuleJNI.EntityList_getEntityInfo(swigCPtr, this, entityId, entityInfoNative);
        } finally {
            if (entityInfoNative[0] != null) {
                try {
                    entityInfo[0] = new JSONObject(entityInfoNative[0]);
                } catch (JSONException e) {
                    entityInfo[0] = null;
                }
            }
        }
    }
    
    @Override
    public int getEntityList(JSONObject query, JSONArray[] entityList, int[] page, long[] pageSize) {
        if (entityList == null || entityList.length == 0) {
            return 201392389;
        }
        
        String queryNative = (query != null) ? query.toString() : null;
        String[] entityListNative = new String[1];
        // Null page or pageSize arrays are replaced with empty arrays so native code always
        // receives a non-null array; anything written there is not returned.
        int[] pageNative = (page != null) ? page : new int[0];
        long[] pageSizeNative = (pageSize != null) ? pageSize : new long[0];
        
        try {
            return IEntityListModuleJNI.EntityList_getEntityList(swigCPtr, this, queryNative, entityListNative, pageNative,
                    pageSizeNative);
        } finally {
            if (entityListNative[0] != null) {
                try {
                    entityList[0] = new JSONArray(entityListNative[0]);
                } catch (JSONException e) {
                    entityList[0] = null;
                }
            }
        }
    }
    
    @Override
    public int getUpdateId(long[] cursor) {
        if (cursor == null || cursor.length == 0) {
            return 201392389;
        }
        
        return IEntityListModuleJNI.EntityList_getUpdateId(swigCPtr, this, cursor);
    }
    
    @Override
    public int refreshEntityList() {
        return IEntityListModuleJNI.EntityList_refreshEntityList(swigCPtr, this);
    }
    
    @Override
    public int setListener(IEntityListUpdateListener listener) {
        if (listener == null) {
            return 201392389;
        }
        
        IEntityListUpdateNativeListener nativeListener = makeNative(listener);
        // Stored before the native call, so the reference is kept even when registration returns
        // an error.
        nativeListenerRef = nativeListener;
        return IEntityListModuleJNI.EntityList_setListener(swigCPtr, this,
                IEntityListUpdateNativeListener.getCPtr(nativeListener), nativeListener);
    }
    
    @Override
    public int unsetListener() {
        return IEntityListModuleJNI.EntityList_unsetListener(swigCPtr, this);
    }
}
