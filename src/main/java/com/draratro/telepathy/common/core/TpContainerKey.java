package com.draratro.telepathy.common.core;

/**
 * Telepathy Container Key class.
 *
 * TpContainerKey is used to specify a key in a container
 *
 */
public class TpContainerKey {
    /**
     * A pointer referencing the key instance stored in the native world
     */
    private long nativePtr = 0;

    /**
     * Constructor
     *
     * @param key given to the Key field of key-value pair
     *
     */
    public TpContainerKey(String key) {
        // A null key leaves nativePtr at 0, so isValid() is false. The other methods still pass
        // that 0 to the native side.
        if(key != null) nativePtr = jniConstructor(key);
    }

    private static final native long jniConstructor(String key);
    private static final native void jniAppendSuffix(long nativePtr, long suffix);
    private static final native String jniC_str(long nativePtr);
    private static final native void jniDelete(long nativePtr);
    private static final native boolean jniIsErr(long nativePtr);

    /**
     * Appends a key suffix for the current key.
     *
     * @param index An integer value representing a key suffix(array,list.. index)
     *
     */
    public void appendSuffix(long index) {
        // The suffix is added to the native key, so c_str() then returns the key plus suffix.
        jniAppendSuffix(nativePtr, index);
    }

    /**
     * Returns C formatted string of this key(key + suffix)
     *
     */
    public String c_str() {
        return jniC_str(nativePtr);
    }

    /**
     * Deletes a native instance.
     * This method deletes a native instance.
     *
     */
    public synchronized void delete() {
        // Zeroed after deletion so repeated delete() calls never free the same native key twice.
        if( nativePtr != 0 ) {jniDelete(nativePtr);}
        nativePtr = 0;
    }

    /**
     * Gets a native pointer of native instance.
     * This method returns a native pointer of native instance.
     *
     * @return The native pointer of native instance.
     *
     */
    public long getNativePtr(){
        return nativePtr;
    }

    /**
     * Indicates whether an error occured or not.
     * This method returns whether an error occurred or not.
     *
     */
    public boolean isErr() {
        return jniIsErr(nativePtr);
    }

    /**
     * Indicates whether TpContainerKey is valid or not.
     * This method returns validation state of TpContainerKey.
     *
     * @return whether valid or not
     *
     */
    public boolean isValid(){
        return (nativePtr != 0);
    }
}
