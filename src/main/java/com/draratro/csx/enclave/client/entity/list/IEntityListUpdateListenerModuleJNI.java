package com.draratro.csx.enclave.client.entity.list;

import com.draratro.csx.enclave.proguard.Keep;

public class IEntityListUpdateListenerModuleJNI {
    static {
        swig_module_init();
    }
    
    /**
     * Delete IEntityListUpdateNativeListener instance
     *
     * @param cPtr the pointer of IEntityListUpdateNativeListener instance
     */
    public final static native void delete_IEntityListUpdateNativeListener(long cPtr);
    
    /**
     * Native method used by IEntityListUpdateNativeListener class. Do not call directly.
     *
     * @param cPtr   native pointer of IEntityListUpdateNativeListener
     * @param self   the IEntityListUpdateNativeListener instance
     * @param cursor the update id
     */
    public final static native void IEntityListUpdateNativeListener_onUpdate(long cPtr,
            IEntityListUpdateNativeListener self, long cursor);
    
    public final static native void IEntityListUpdateNativeListener_change_ownership(
            IEntityListUpdateNativeListener obj, long ptr, boolean own);
    
    public final static native void IEntityListUpdateNativeListener_director_connect(
            IEntityListUpdateNativeListener obj, long ptr, boolean memOwn, boolean weakGlobal);
    
    /**
     * Construct a new native IEntityListUpdateNativeListener object
     */
    public final static native long new_IEntityListUpdateNativeListener();
    
    /**
     * Called from native code to dispatch onUpdate to the Java listener. Do not call directly.
     *
     * @param listener the listener receiving the call
     * @param cursor   the update id
     */
    @Keep
    public static void SwigDirector_IEntityListUpdateNativeListener_onUpdate(IEntityListUpdateNativeListener listener,
            long cursor) {
        // Virtual dispatch sends the call to the subclass override, such as the proxy in
        // EntityList.
        listener.onUpdate(cursor);
    }
    
    private final static native void swig_module_init();
}
