package com.draratro.telepathy.common.core;

/**
 * Telepathy communication interface. Extends this TpAppListener to receive message from telepathy
 * stack.
 *
 */
public abstract class TpAppListener implements TpError  {
    /**
     * Native pointer to listener instance.
     */
    private long nativePtr;

    /**
     * Constructor of TpAppListener.
     * The instance of TpAppListener class creates native instance of listener C++ class to
     * interface with telepathy stack.
     *
     */
    public TpAppListener() {
        // Passing this lets the native listener refer back to this Java object. A 0 result leaves
        // isValid() false.
        nativePtr = 0;
        nativePtr = jniConstruct(this); // Creates a native instance of Listener class in
        // JNI layer
    }

    /**
     * Creates a TpAppListener from the native pointer
     *
     * @param ptr the native pointer
     *
     */
    public TpAppListener(long ptr) {
        // Wraps an existing native listener. Calling delete() on this instance frees that pointer.
        nativePtr = ptr;
    }

    private static final native long jniConstruct(TpAppListener javaLs);
    private static final native void jniDelete(long nativePtr);

    /**
     * Deletes the native instance of listener explicitly. User must call delete method when there
     * is no need for lister to listen telepathy communication to release the native instance.
     *
     */
    public final synchronized void delete() {
        // A second call sees 0 and does nothing. Synchronized keeps two threads from freeing the
        // same native listener.
        if( nativePtr != 0 ) {jniDelete(nativePtr);}
        nativePtr = 0;
    }

    /**
     * Returns native pointer
     *
     * @return The native pointer
     *
     */
    public long getNativePtr(){
        return nativePtr;
    }

    /**
     * Indicates whether the native instance of listener is valid
     *
     * @return true : valid false : invalid
     *
     */
    public boolean isValid(){
        return nativePtr != 0;
    }

    /**
     * Dispatches message.
     * This method receives message from telepathy stack. Overriding this method is required to
     * receive message from telepathy stack. The received message is stored in TpMsg class.
     *
     * @param sysEventContext message received type.
     * @param userContext	   message received context.
     * @param tpMsg             received message.
     * @return error number
     *
     */
    public int onMsg(String sysEventContext, String userContext, TpMsg tpMsg){
        // The callback thread reports this return value to the native side through jniSetRetCode.
        // Subclasses that handle messages must override it.
        return TP_ERR_NOT_SUPPORTED;
    }

    /**
     * Dispatches RPC.
     * Return TP_SUCCESS on success, an error code on fail.
     *
     * @param sysEventContext RPC received type.
     * @param userContext RPC received context.
     * @param rpcObj	An instance of TpRPC
     * @return error number
     *
     */
    public int onRPC(String sysEventContext, String userContext, TpRPC rpcObj){
        return TP_ERR_NOT_SUPPORTED;
    }

    /**
     * Dispatches Start event.
     *
     * @return error number
     *
     */
    public int onStart(){
        // The callback thread does not forward this value through jniSetRetCode.
        return TP_SUCCESS;
    }

    /**
     * Dispatches Stop event.
     *
     * @return error number
     *
     */
    public int onStop(){
        return TP_SUCCESS;
    }

    /**
     * Dispatches system event.
     *
     * @param event the system event code
     * @param obj the event data, or null if there is none
     * @return error number
     *
     */
    public int onSysEvent(int event, TpKeyValueContainer obj){
        // When the event carries no data, obj is null, so overrides must allow for it.
        return TP_ERR_NOT_SUPPORTED;
    }
}
